/*
 * Combines child Expressions with AND, OR or NOT, forming the inner nodes of a tree whose leaves
 * are LeafExpression instances. The static factories return null for empty input instead of
 * building a node. evaluate visits the children in order and stops as soon as the result is
 * decided. When the result is false, it writes a description of the failing part into the context
 * map, so the same map carries both the inputs and the diagnostics.
 */
package com.meldelix.sdk.mobileads.expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogicalExpression implements Expression {
	/**
	 * Each level writes this key after its children return, so an outer failure overwrites an
	 * inner one. The final value describes the outermost failing child.
	 */
	public static final String KEY_FAILING_SECOND_LEVEL_EXPRESSION = "failedExpression";
	public enum Operator {AND, OR, NOT};

	private final Operator operator;
	private final List<Expression> childExpressions;

	/**
	 * Returns null instead of a node when given no children, so callers must check before nesting
	 * the result.
	 */
	public static LogicalExpression and(Expression... childExpressions) {
		if (childExpressions == null || childExpressions.length == 0) {
			return null;
		}
		return new LogicalExpression(Operator.AND, childExpressions);
	}

	/**
	 * NOT wraps exactly one child, which is the only child it evaluates or prints.
	 */
	public static LogicalExpression not(Expression childExpression) {
		if (childExpression == null) {
			return null;
		}
		return new LogicalExpression(Operator.NOT, childExpression);
	}

	public static LogicalExpression or(Expression... childExpressions) {
		if (childExpressions == null || childExpressions.length == 0) {
			return null;
		}
		return new LogicalExpression(Operator.OR, childExpressions);
	}

	@Override
	public boolean evaluate(Map<String, Object> context) {
		for (Expression childExpression : this.childExpressions) {
			//Get result for current expression
			boolean result = childExpression.evaluate(context);

			// NOT decides on its first child and returns at once. A true child is recorded as the
			// failure because the negation is false.
			if (this.operator == Operator.NOT) {
				if (result) {
					context.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, childExpression
							.toString());
				}
				return !result;
			}

			//Is AND and got a false on an expression then return false
			if (this.operator == Operator.AND && result == false) {
				context.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, childExpression
						.toString());
				return false;
			}

			// Is OR and got a true on an expression then return true
			if (this.operator == Operator.OR && result) {
				return true;
			}
		}

		//Is OR and got no true expression then false; AND with all true then true
		if (this.operator == Operator.OR) {
			// OR records its own full text, since no single child decided the outcome.
			context.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, this.toString());
			return false;
		}
		// An AND that reaches here had no false child, so it is true.
		return true;
	}

	public List<Expression> getChildExpressions() {
		return this.childExpressions;
	}

	public Object getOperator() {
		return this.operator;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		if (this.operator == Operator.NOT) {
			sb.append("NOT (");
			sb.append(this.childExpressions.get(0));
			sb.append(") ");
		} else {

			// Children are joined by the operator name, e.g. AND of a and b prints " (a) AND (b)
			// ".
			for (int i = 0; i < this.childExpressions.size(); i++) {
				if ( i != 0 ) {
					sb.append(this.operator);
				}
				sb.append(" (");
				sb.append(this.childExpressions.get(i));
				sb.append(") ");
			}
		}
		return sb.toString();
	}

	/**
	 * Copies the varargs into a new list, so later changes to the caller's array do not affect the
	 * node.
	 */
	private LogicalExpression(Operator operator, Expression... childExpressions) {
		this.operator = operator;
		this.childExpressions = new ArrayList<Expression>(childExpressions.length);
		for (Expression expression : childExpressions) {
			this.childExpressions.add(expression);
		}
	}
}
