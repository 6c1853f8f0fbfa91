/*
 * Lists the supported mediator names and matches configuration strings to them, ignoring case.
 * toString returns the lowercase name each constant was built with.
 */
package com.meldelix.sdk.mobileads.mediator;

/**
 * Enum containing all of the mediator name types that Mobile Ads supports.
 */
public enum MediatorType {
    ADMOB("admob"),
    GAM("gam"),
    HELIUM("helium");

    private final String stringValue;

    private MediatorType(String stringValue){
        this.stringValue = stringValue;
    }

    public static MediatorType findByStringValue(final String stringValue){
        // This is a linear scan through the overloaded equals(String), so "AdMob" or "ADMOB" finds
        // ADMOB. A null or unknown name returns null, since equalsIgnoreCase(null) is false.
        for(MediatorType mediatorType : values()){
            if(mediatorType.equals(stringValue)){
                return mediatorType;
            }
        }
        return null;
    }

    /**
     * Checks to see if the string value of another mediator name, ignoring case, is equal to this mediator name type.
     */
    public boolean equals(final String ignoreCaseStringValue){
        // This overloads equals rather than overriding Object.equals. An argument whose static
        // type is Object calls the identity comparison instead and never matches a string.
        return this.stringValue.equalsIgnoreCase(ignoreCaseStringValue);
    }

    public boolean isAdMob(){
        return this == ADMOB;
    }

    public boolean isGAM(){
        return this == GAM;
    }

    public boolean isHelium(){ return this == HELIUM; }

    @Override
    public String toString(){
        return this.stringValue;
    }
}
