/*
 * Evaluates one comparison of a context attribute against a fixed operand, acting as a leaf in an
 * Expression tree that LogicalExpression combines. The constructor validates its inputs and
 * normalizes the operand once, into a number, a list or a string depending on the operator.
 * evaluate reads the attribute from the context map, normalizes it the same way and applies the
 * operator. Strings are lowercased, stripped of double quotes and trimmed, so comparisons ignore
 * case and quoting. Any invalid input or missing value makes the expression evaluate to false.
 */
package com.meldelix.sdk.mobileads.expression;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeafExpression implements Expression {
    /**
     * Keys must start with a word character and contain no whitespace, e.g. device.os passes but
     * .os or a key containing a space does not.
     */
    private static final Pattern ATTRIBUTE_VALIDATION_PATTERN = Pattern.compile("\\w\\S*");
    /**
     * Every character but a letter, digit, underscore or wildcard, each matched to be escaped.
     */
    private static final Pattern LITERAL_SPECIAL_PATTERN = Pattern.compile("[^\\w*?]");
    /**
     * The LITERAL flag makes these patterns match the character itself rather than act as a regex
     * meta-character.
     */
    private static final Pattern LITERAL_STAR_PATTERN = Pattern.compile("*", Pattern.LITERAL);
    private static final Pattern LITERAL_QUESTION_PATTERN = Pattern.compile("?", Pattern.LITERAL);
    private static final Pattern QUOTES_PATTERN = Pattern.compile("\"");

    private final String operator;
    private final String attributeKey;

    /**
     * At most one of these three operand fields is ever set. All stay null when an input check
     * fails or normalization gives nothing, and evaluate then always returns false.
     */
    String operandString = null;
    List<String> operandList = null;
    Number operandNumber = null;

    public LeafExpression(String operatorSmall, String attributeKey,
                          Object operand) {
		// The fields are assigned before validation, trimmed as validation and evaluate use them,
		// so they hold the caller's values even when a check below returns early.
		this.operator = operatorSmall != null ? operatorSmall.trim() : null;
		this.attributeKey = attributeKey != null ? attributeKey.trim() : null;
        if (operatorSmall == null) {
        	return;
        }

        operatorSmall = operatorSmall.trim();
        if (TextUtils.isEmpty(operatorSmall)) {
        	return;
        }

        if (attributeKey == null) {
        	return;
        }

        attributeKey = attributeKey.trim();
        if (TextUtils.isEmpty(attributeKey)) {
        	return;
        }

        if (operand == null) {
        	return;
        }

        Matcher attributeValidationMatcher = ATTRIBUTE_VALIDATION_PATTERN
                .matcher(attributeKey);
        // A key that fails the pattern leaves every operand null.
        if (!attributeValidationMatcher.matches()) {
            return;
        }

        if (operatorSmall.equals(">=")
                || operatorSmall.equals("<=") || operatorSmall.equals("<")
                || operatorSmall.equals(">") || operatorSmall.equals("==")
                ) {
        	// Comparison operators need a numeric operand. A non-numeric text such as "abc"
        	// normalizes to null, so the expression is always false.
        	operandNumber = normalizeToNumber(operand);
        }
         else if (operatorSmall.equals("CONTAIN_ANY")
                || operatorSmall.equals("CONTAIN_ALL")
                || operatorSmall.equals("LIKE_ANY") || operatorSmall.equals("IN")) {
            // For list operators a comma string such as "US, CA" becomes [us, ca], and a JSON
            // array keeps each non-empty element.
            operandList = normalizeToList(operand);
        } else {
        	// Every other operator, including =, <>, LIKE and CONTAIN, keeps a normalized string.
        	// An operator not handled by evaluate also lands here and later evaluates to false.
        	operandString = normalizeToString(operand);
        }
	}

	private List<String> getListFromContext(Map<String, Object> context, String contextKey) {
        Object contextValue = context.get(contextKey);
        return normalizeToList(contextValue);
    }

    private Number getNumberFromContext(Map<String, Object> context, String contextKey) {
        Object contextValue = context.get(contextKey);
        return normalizeToNumber(contextValue);
    }

    private String getStringFromContext(Map<String, Object> context, String contextKey) {
        Object contextValue = context.get(contextKey);
        return normalizeToString(contextValue);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List<String> normalizeToList(Object value) {
        if (value == null) {
            return null;
        }
        List<String> result = null;

        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            int count = jsonArray.length();
            result = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                String stringValue = normalizeToString(jsonArray.opt(i));
                if (stringValue != null) {
                    result.add(stringValue);
                }
            }
        } else if (value instanceof String) {
            String strValue = normalizeToString(value);
            // Without a comma the whole string becomes a one-item list, e.g. "US" gives [us].
            if (strValue != null && strValue.indexOf(',') >= 0) {
                String[] parts = strValue.split(",", 0);

                result = new ArrayList<String>(parts.length);
                for (String part : parts) {
                    String strPart = normalizeToString(part);
                    if (strPart != null) {
                        result.add(strPart);
                    }
                }
            } else {
                result = strValue != null ? Collections.singletonList(strValue) : null;
            }

        } else if (value instanceof JSONObject) {
            // Objects unwrap through their value field, recursively, so nested value wrappers
            // reduce to the inner value.
            result = normalizeToList(((JSONObject) value).opt("value"));
        } else if (value instanceof List) {
            result = new ArrayList<String>(((List) value).size());
            for (Object item : (List) value) {
                String stringValue = normalizeToString(item);
                if (stringValue != null) {
                    result.add(stringValue);
                }
            }
        } else {
            String strValue = normalizeToString(value);
            result = strValue != null ? Collections.singletonList(strValue) : null;
        }

        // treat empty list as null
        return result == null || result.isEmpty() ? null : result;
    }

    /**
     * Numbers are widened to Double, strings are parsed after normalization, and a JSONObject
     * unwraps its value field. Anything else, or text that does not parse, gives null. Example:
     * "\"42\"" loses its quotes and becomes 42.0.
     */
    private Number normalizeToNumber(Object value) {
        Number result = null;
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof JSONObject) {
            result = normalizeToNumber(((JSONObject) value).opt("value"));
        } else if (value instanceof String) {
            String stringValue = normalizeToString(value);
            try {
                result = stringValue != null ? Double.valueOf(stringValue) : null;
            } catch (NumberFormatException ex) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Numbers use String.valueOf, so an Integer 3 gives "3" but a Double 3.0 gives "3.0", and the
     * two then differ under = comparison. Strings lose every double quote, are lowercased with
     * Locale.US and trimmed. A JSONObject unwraps its value field. Other types and empty results
     * map to null.
     */
    private String normalizeToString(Object value) {
        String result = null;
        if (value instanceof Number) {
            result = String.valueOf(value);
        } else if (value instanceof String) {
            result = QUOTES_PATTERN.matcher((String) value).replaceAll("")
                    .toLowerCase(Locale.US).trim();
        } else if (value instanceof JSONObject) {
            result = normalizeToString(((JSONObject) value).opt("value"));
        }
        return !TextUtils.isEmpty(result) ? result : null;
    }

    @Override
    public boolean evaluate(Map<String, Object> context) {
        // An operand that failed validation or normalization makes every evaluation false,
        // whatever the context holds.
        if (operandList == null && operandNumber == null && operandString == null) {
            return false;
        }

        if (context == null) {
            return false;
        }

        if (operator.equals("==")) {
            // The context value is normalized like the operand and compared as doubles, so an
            // Integer 5 in the context equals operand "5".
            Number lhsNumeric = getNumberFromContext(context, attributeKey);

            if (lhsNumeric == null) {
                return false;
            }
            return lhsNumeric.doubleValue() == operandNumber.doubleValue();
        } else if (operator.equals("=")) {
            // String equality after normalization ignores case and quotes, e.g. context "\"US\""
            // matches operand "us".
            String lhsString = getStringFromContext(context, attributeKey);

            if (lhsString == null) {
                return false;
            }

            return lhsString.equals(operandString);
        } else if (operator.equals("<>")) {
            // A missing attribute gives false rather than true, so <> holds only when the
            // attribute exists with a different value.
            String lhsString = getStringFromContext(context, attributeKey);

            if (lhsString == null) {
                return false;
            }

            return !lhsString.equals(operandString);
        } else if (operator.equals(">=")) {
            Number lhsNumeric = getNumberFromContext(context, attributeKey);

            if (lhsNumeric == null) {
                return false;
            }

            return lhsNumeric.doubleValue() >= operandNumber.doubleValue();
        } else if (operator.equals("<=")) {
            Number lhsNumeric = getNumberFromContext(context, attributeKey);

            if (lhsNumeric == null) {
                return false;
            }

            return lhsNumeric.doubleValue() <= operandNumber.doubleValue();
        } else if (operator.equals(">")) {
            Number lhsNumeric = getNumberFromContext(context, attributeKey);

            if (lhsNumeric == null) {
                return false;
            }

            return lhsNumeric.doubleValue() > operandNumber.doubleValue();
        } else if (operator.equals("<")) {
            Number lhsNumeric = getNumberFromContext(context, attributeKey);

            if (lhsNumeric == null) {
                return false;
            }

            return lhsNumeric.doubleValue() < operandNumber.doubleValue();
        } else if (operator.equals("LIKE")) {
            String lhsString = getStringFromContext(context, attributeKey);

            if (lhsString == null) {
                return false;
            }

            // Pattern.matches requires the whole string to match the converted wildcard. For
            // example, operand "iphone*" becomes iphone.* and matches "iphone12", but not "my
            // iphone".
            return Pattern.matches(prepareRegex(this.operandString), lhsString);
        } else if (operator.equals("LIKE_ANY")) {
            String lhsString = getStringFromContext(context, attributeKey);

            if (lhsString == null) {
                return false;
            }

            // Returns true on the first wildcard that matches; when none matches, control falls
            // through to the final false.
            for (String regex : this.operandList) {
                if (Pattern.matches(prepareRegex(regex), lhsString)) {
                    return true;
                }
            }
        } else if (operator.equals("IN")) {
            String lhsString =getStringFromContext(context, attributeKey);

            if (lhsString == null) {
                return false;
            }

            // IN is exact membership of the normalized value, e.g. context "CA" is in operand
            // "us,ca".
            for (String operand : this.operandList) {
                if (lhsString.equals(operand)) {
                    return true;
                }
            }
        } else if (operator.equals("CONTAIN")) {
            String lhsString = getStringFromContext(context, attributeKey);

            if (lhsString == null) {
                return false;
            }
            // Substring test on normalized text, e.g. operand "pad" matches context "iPad Mini".
            return lhsString.contains(this.operandString);
        } else if (operator.equals("CONTAIN_ANY")) {
            // The context value is turned into a list as well. A context "a,b" and operand [b, c]
            // share b, so the result is true. A missing attribute falls through to false.
            List<String> lhsList = getListFromContext(context, attributeKey);

            if (lhsList != null) {
	            for (String operand : this.operandList) {
	                if (lhsList.contains(operand)) {
	                    return true;
	                }
	            }
            }
        } else if (operator.equals("CONTAIN_ALL")) {
            List<String> lhsList = getListFromContext(context, attributeKey);

            if (lhsList == null) {
            	return false;
            }
            // Every operand item must appear in the context list. Duplicates are not counted, so
            // context [a] contains all of [a, a].
            return lhsList.containsAll(this.operandList);
        } else if (operator.equals("AT_LEAST_OF_VERSION")) {
        }
        return false;

    }

    // Turns a wildcard pattern ('*' and '?') into a regex, escaping every other special character
    private String prepareRegex(String operand) {
        String result = LITERAL_SPECIAL_PATTERN.matcher(operand).replaceAll("\\\\$0");
        result = LITERAL_STAR_PATTERN.matcher(result).replaceAll(".*");
        return LITERAL_QUESTION_PATTERN.matcher(result).replaceAll(".");
    }

	public Object getAttributeKey() {
		return this.attributeKey;
	}

    public Object getOperator() {
		return this.operator;
	}

	@Override
    public String toString() {
    	// Prints key, operator and whichever operand is set, e.g. os = android; with no operand
    	// set, the text null is printed.
    	StringBuilder sb = new StringBuilder();
    	sb.append(this.attributeKey);
    	sb.append(" ");
    	sb.append(this.operator);
    	sb.append(" ");
    	if (this.operandNumber != null) {
    		sb.append(this.operandNumber);
    	} else if (this.operandList != null) {
    		sb.append(this.operandList);
    	} else {
    		sb.append(this.operandString);
    	}
    	return sb.toString();
    }
}
