/*
 * Pairs a MediatorType with an optional JSON object of mediator context. Both fields are mutable,
 * and the no-argument and one-argument constructors leave one or both of them null. toString
 * prints both values.
 */
package com.meldelix.sdk.mobileads.config;

import com.meldelix.sdk.mobileads.mediator.MediatorType;

import org.json.JSONObject;

public class MediatorContext {

    private MediatorType mMediatorType;
    private JSONObject mContextJsonObject;


    public MediatorContext() { }
    
    public MediatorContext(MediatorType mediatorType) {
        this.mMediatorType = mediatorType;
    }
    
    public MediatorContext(MediatorType mediatorType, JSONObject mMediatorContext) {
        // Delegates to the one-argument constructor so the type is set in one place.
        this(mediatorType);
        // The reference is stored, not copied, so later changes to the caller's JSONObject show
        // through the getter.
        this.mContextJsonObject = mMediatorContext;        
    }

    public JSONObject getContextJsonObject() {
        return this.mContextJsonObject;
    }

    public MediatorType getMediatorType() {
        return this.mMediatorType;
    }

    public void setContextJsonObject(JSONObject mContextJsonObject) {
        this.mContextJsonObject = mContextJsonObject;
    }

    public void setMediatorType(MediatorType mediatorType) {
        this.mMediatorType = mediatorType;
    }

    @Override
    public String toString() {
        return "mediatorType: " + this.mMediatorType + " mContextJsonObject: " + this.mContextJsonObject;
    }
}
