/*
 * Implements the operators and built-in functions of an Ion query evaluator as nested subclasses
 * of an abstract Expression base, each identified by the text its name() returns and run through
 * evaluate with an EvalContext that serves as the operand stack. An operator pops its arguments
 * last-pushed first, so a binary operator receives its right operand before its left, then pushes
 * a single result or throws IonException. Shared static helpers pop and type-check operands and
 * bring a pair onto one type code with IonValues.castScalar, promoting to the higher code and
 * unwrapping IonValue operands into plain Java values the operators can cast. A null operand,
 * whether Java null or an Ion null value, usually short-circuits to a null result. Conversion
 * operators wrap scalars into Ion values obtained from the context's IonSystem, and navigation
 * operators walk structs, sequences and the current value.
 */
package com.amazon.ion.query;

import com.amazon.ion.IonBlob;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonClob;
import com.amazon.ion.IonContainer;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonException;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonNull;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonText;
import com.amazon.ion.IonTimestamp;
import com.amazon.ion.IonValue;
import com.amazon.ion.TimestampParser;
import com.amazon.ion.expr.Expression;
import com.amazon.ion.expr.ExpressionContext;
import com.amazon.ion.util.Quoter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

// Type codes as returned by IonValues.typeCodeOf: 0 null, 1 bool, 2 int,
// 3 float, 4 decimal, 5 timestamp, 6 string; codes above 6 are complex types.
public abstract class Invokable
    implements Expression
{

    //=========================================================================

    @Override
    public void evaluate(ExpressionContext context, int argc)
    {
        // The cast assumes every context handed to an expression is an EvalContext; any other
        // ExpressionContext fails here with a ClassCastException before an operator's own evaluate
        // runs.
        evaluate((EvalContext) context, argc);
    }

    /**
     * Fallback for subclasses that do not override it: it always throws, naming the operator
     * through name(), so a subclass that also keeps the default name() produces a message reading
     * operator 'null'.
     */
    public void evaluate(EvalContext stack, int argc)
    {
        String msg =
            "operator '" + this.name() + "' is not implemented";
        throw new IonException(msg);
    }

    /** Runs the operator on the context's stack, as EvalContext calls it. */
    public void invoke(EvalContext context, int argc)
    {
        // Goes through the overridable evaluate, so an operator behaves the same whether it is
        // reached through invoke or through the Expression entry point.
        evaluate(context, argc);
    }

    /**
     * Bean-style accessors that forward to arity() and name(), so subclasses only need to override
     * that second pair.
     */
    public int getArity()
    {
        return arity();
    }

    public String getName()
    {
        return name();
    }

    /**
     * Default of zero arguments; each operator below overrides it, and for the variadic ones the
     * shown evaluate methods accept at least this many arguments rather than exactly this many.
     */
    @Override
    public int arity()
    {
        return 0;
    }

    @Override
    public String name()
    {
        // No name by default, which only shows up in the not-implemented message of the fallback
        // evaluate.
        return null;
    }

    @Override
    public boolean isVariadic()
    {
        // Minus, and, or, field and element override this to return true; every other operator
        // here keeps the fixed count.
        return false;
    }


    //=========================================================================

    static Object numericArg(EvalContext stack)
    {
        // Pops one operand for unary numeric operators. Java null and Ion null values come back
        // untouched so the caller can propagate null; anything outside the numeric band of type
        // codes throws, so strings, bools and containers cannot be negated.
        Object arg = stack.popValue();

        if (! Operands.isNullValue(arg))
        {
            int argType = IonValues.typeCodeOf(arg);
            if (argType < IonValues.INTEGER_ID  || argType >= IonValues.STRING_ID)
            {
                throw new IonException("invalid argument type, a numeric type was expected");
            }

            if (arg instanceof IonValue)
            {
                // Passing the same code as source and target still matters: callers cast the
                // result to Long, Double or BigDecimal, so an IonValue must be turned into its
                // plain Java scalar here before those casts.
                arg = IonValues.castScalar(arg, argType, argType);
            }
        }

        return arg;
    }

    static Long intArg(EvalContext stack)
    {
        // Pops one operand for integer-only operators such as bitwise not. Null yields null; any
        // value in the numeric band is accepted and brought to the int code, so the result is
        // always a Long or null.
        Object v = stack.popValue();
        Long i64 = null;

        if (! Operands.isNullValue(v))
        {
            int type = IonValues.typeCodeOf(v);

            if (type < IonValues.INTEGER_ID || type >= IonValues.STRING_ID)
            {
                throw new IonException("invalid argument type, int expected");
            }
            else
            {
                // A Long is taken as is; anything else in the band, including an IonValue holding
                // an int or a float or decimal value, goes through castScalar to the int code.
                if (v instanceof Long)
                {
                    i64 = (Long) v;
                }
                else
                {
                    i64 = (Long) IonValues.castScalar(v, type, IonValues.INTEGER_ID);
                }
            }
        }

        return i64;
    }

    static Boolean boolArg(EvalContext stack)
    {
        // Unlike the other helpers, null is detected here by type code rather than by isNullValue,
        // and a NULL_ID result leaves b null. Any non-boolean, non-null type throws, so logical
        // operators reject numbers instead of treating them as truthy.
        Object v = stack.popValue();
        Boolean b = null;

        int type = IonValues.typeCodeOf(v);

        switch (type)
        {
            case IonValues.NULL_ID:
                break;
            case IonValues.BOOLEAN_ID:
                b = (Boolean) IonValues.castScalar(v, type, type);
                break;
            default:
                // The message embeds the value's toString, so the offending operand appears in the
                // error text.
                throw new IonException("Argument (" + v + ") is not a boolean type");
            //  NB NB: never return the 'v' argument, it's not guaranteed to have the expected type
        }

        return b;
    }

    static Operands arithmeticOperands(EvalContext stack)
    {
        // Pops the pair for the arithmetic operators; the right operand comes off first because it
        // was pushed last. On success both operands hold plain Java values of the same type and
        // resultType names that type for the caller's switch.
        Operands ops = new Operands(2);
        ops.right = stack.popValue();
        ops.left  = stack.popValue();

        // resultType is still NULL_ID from the constructor here, and each caller's NULL_ID case
        // turns that into a pushed null, so any null operand makes the whole expression null.
        if (Operands.isNullValue(ops.left) || Operands.isNullValue(ops.right))
        {
            return ops;
        }

        int leftType = IonValues.typeCodeOf(ops.left);
        int rightType = IonValues.typeCodeOf(ops.right);
        if (leftType >= IonValues.INTEGER_ID   && leftType  < IonValues.STRING_ID &&
            rightType >= IonValues.INTEGER_ID  && rightType < IonValues.STRING_ID)
        {
            // Promotion picks the higher of the two codes, so mixed operands are widened toward
            // the later numeric type. For example Long 7 minus Double 0.5, with the float code the
            // higher, casts 7 to 7.0 and the subtraction yields 6.5.
            ops.resultType  = (leftType > rightType ? leftType : rightType);
            // An operand already of the result type is still cast when it is an IonValue, so that
            // the callers' Long, Double or BigDecimal casts see Java objects rather than Ion
            // wrappers.
            if (leftType != ops.resultType || ops.left instanceof IonValue)
            {
                ops.left  = IonValues.castScalar(ops.left, leftType, ops.resultType);
            }
            if (rightType != ops.resultType || ops.right instanceof IonValue)
            {
                ops.right = IonValues.castScalar(ops.right, rightType, ops.resultType);
            }
        }
        else
        {
            throw new IonException("invalid argument types for an arithmetic operation");
        }

        return ops;
    }

    static Operands integerOperands(EvalContext stack)
    {
        // Same popping, null handling and type band as arithmeticOperands, but the result type is
        // forced to the int code instead of promoted, so the bitwise and shift operators always
        // receive two Longs.
        Operands ops = new Operands(2);
        ops.right = stack.popValue();
        ops.left  = stack.popValue();

        if (Operands.isNullValue(ops.left) || Operands.isNullValue(ops.right))
        {
            return ops;
        }

        int leftType = IonValues.typeCodeOf(ops.left);
        int rightType = IonValues.typeCodeOf(ops.right);
        if (leftType >= IonValues.INTEGER_ID   && leftType  < IonValues.STRING_ID &&
            rightType >= IonValues.INTEGER_ID  && rightType < IonValues.STRING_ID)
        {
            // A float or decimal operand is therefore converted through castScalar to the int code
            // before the bit operation rather than rejected.
            ops.resultType  = IonValues.INTEGER_ID;
            if (leftType != ops.resultType || ops.left instanceof IonValue)
            {
                ops.left  = IonValues.castScalar(ops.left, leftType, ops.resultType);
            }
            if (rightType != ops.resultType || ops.right instanceof IonValue)
            {
                ops.right = IonValues.castScalar(ops.right, rightType, ops.resultType);
            }
        }
        else
        {
            throw new IonException("invalid argument types for an arithmetic operation");
        }

        return ops;
    }

    static Operands comparisonOperands(EvalContext stack)
    {
        // Pops the pair for the comparison operators. There is no type band check here, so any two
        // non-null values, including strings and containers, are promoted to the higher of their
        // codes.
        Operands ops = new Operands(2);
        ops.right = stack.popValue();
        ops.left  = stack.popValue();

        if (Operands.isNullValue(ops.left) || Operands.isNullValue(ops.right))
        {
            return ops;
        }

        int leftType = IonValues.typeCodeOf(ops.left);
        int rightType = IonValues.typeCodeOf(ops.right);
        // Whether a mixed pair such as a string and an int can then be compared depends entirely
        // on what castScalar does when widening toward the higher code.
        ops.resultType  = (leftType > rightType ? leftType : rightType);
        if (leftType != ops.resultType || ops.left instanceof IonValue)
        {
            ops.left  = IonValues.castScalar(ops.left, leftType, ops.resultType);
        }
        if (rightType != ops.resultType || ops.right instanceof IonValue)
        {
            ops.right = IonValues.castScalar(ops.right, rightType, ops.resultType);
        }

        return ops;
    }

    private static String stringArg(Object v)
    {
        // Turns a popped value into a Java String for the string, symbol and clob constructors;
        // null or an Ion null gives a Java null.
        String s = null;

        if (! Operands.isNullValue(v))
        {
            if (v instanceof IonText)
            {
                // Text values, strings and symbols alike, are read through stringValue directly
                // instead of going through the type code cast.
                s = ((IonText) v).stringValue();
            }
            else
            {
                int type = IonValues.typeCodeOf(v);
                if (type != IonValues.STRING_ID)
                {
                    // Other scalars are cast to the string code first; a value already coded as
                    // string is cast to String without conversion.
                    v = IonValues.castScalar(v, type, IonValues.STRING_ID);
                }
                s = (String) v;
            }
        }

        return s;
    }


    //=========================================================================

    private static class Operands
    {
        /**
         * Mutable holder that the operand helpers fill and return: left and right are the popped,
         * converted operands, and resultType is the common type code or NULL_ID when a null
         * operand cut the conversion short.
         */
        public Object left;
        public Object right;
        public int    resultType;
        public int    arity;

        Operands(int arity)
        {
            // Starting at NULL_ID is what signals "a null operand was seen" to callers when a
            // helper returns before setting resultType.
            this.arity = arity;
            resultType = IonValues.NULL_ID;
        }

        /**
         * Treats an Ion null value (for which isNullValue is true) the same as a Java null, so
         * both propagate identically through every operator that uses this check.
         */
        static final boolean isNullValue(final Object v)
        {
            if (v instanceof IonValue)
            {
                return ((IonValue) v).isNullValue();
            }

            return (v == null);
        }

        /**
         * Used by the comparison operators after comparisonOperands returned early, where
         * resultType alone would also be NULL_ID.
         */
        boolean hasNullOperand()
        {
            return (isNullValue(left) || isNullValue(right));
        }
    }

    //=========================================================================

    public static class PlusOp
        extends Invokable
    {
        /**
         * Addition for numbers and concatenation for strings; it handles its own operands instead
         * of calling arithmeticOperands because it must accept the string code and treat nulls
         * differently.
         */
        @Override
        public String name()
        {
            return "+";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            Object result = null;
            Object right = stack.popValue();
            Object left  = stack.popValue();

            int leftType = IonValues.typeCodeOf(left);
            int rightType = IonValues.typeCodeOf(right);
            // Any code above the string code counts as complex here, so lists, structs and other
            // containers are rejected before any null handling.
            if (leftType > IonValues.STRING_ID ||
                rightType > IonValues.STRING_ID)
            {
                // complex types are not allowed for this operator
                throw new IonException("complex types are invalid for this operation");
            }

            // A null on one side yields the other operand unchanged if that operand is a string,
            // so null plus "abc" is "abc"; with any other type the result stays null. The
            // passed-through string is not unwrapped and may still be an IonValue.
            if (leftType == IonValues.NULL_ID)
            {
                if (rightType == IonValues.STRING_ID)
                {
                    result = right;
                }
            }
            else if (rightType == IonValues.NULL_ID)
            {
                if (leftType == IonValues.STRING_ID)
                {
                    result = left;
                }
            }
            else
            {
                // Promotion uses the higher code as in the arithmetic helpers, and since the
                // string code is the highest accepted, a number added to a string is cast to
                // string first, making this a concatenation of its text with the string.
                int resultType  = (leftType > rightType ? leftType : rightType);
                if (resultType != leftType || left instanceof IonValue)
                {
                    left  = IonValues.castScalar(left, leftType, resultType);
                }
                if (resultType != rightType || right instanceof IonValue)
                {
                    right = IonValues.castScalar(right, rightType, resultType);
                }

                switch (resultType)
                {
                    case IonValues.INTEGER_ID:
                        // Long addition follows Java arithmetic and wraps on overflow, so
                        // Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
                        Long ll = (Long) left  + (Long) right;
                        result = ll;
                        break;
                    case IonValues.DOUBLE_ID:
                        Double dd = (Double) left  + (Double) right;
                        result = dd;
                        break;
                    case IonValues.DECIMAL_ID:
                        BigDecimal bd = ((BigDecimal) left).add((BigDecimal) right);
                        result = bd;
                        break;
                    case IonValues.STRING_ID:
                        String ls = (String) left  + (String) right;
                        result = ls;
                        break;
                    default:
                        // Reached when both operands share a code inside the accepted range that
                        // is neither int, float, decimal nor string.
                        throw new IonException("invalid type for plus");
                }
            }

            stack.push(result);
        }
    }


    //=========================================================================

    public static class MinusOp
        extends Invokable
    {
        /**
         * One name covers unary negation and binary subtraction; arity 1 with isVariadic true
         * matches the one- and two-argument forms that evaluate dispatches on.
         */
        @Override
        public String name()
        {
            return "-";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public boolean isVariadic()
        {
            return true;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            // The argument count alone decides the form: one operand negates, two subtract left
            // minus right, and any other count throws.
            switch (argc)
            {
                case 1:
                    negate2(stack);
                    break;

                case 2:
                    subtract2(stack);
                    break;

                default:
                    throw new IonException("invalid argument count for minus");

            }
        }

        /**
         * numericArg has already unwrapped the operand, so the instanceof chain sees plain Java
         * numbers. Negating Long.MIN_VALUE yields Long.MIN_VALUE again, as Java long negation
         * wraps.
         */
        static void negate2(EvalContext stack)
        {
            Object result = null;
            Object a = numericArg(stack);

            if (a instanceof Long)
            {
                Long ll = -((Long) a);
                a = ll;
            }
            else if (a instanceof Double)
            {
                Double dd = -((Double) a);
                a = dd;
            }
            else if (a instanceof BigDecimal)
            {
                BigDecimal bd = ((BigDecimal) a).negate();
                a = bd;
            }
            else
            {
                // Null and Ion null arrive here and are pushed as a Java null; a non-null value
                // that passed numericArg's band but is not a Long, Double or BigDecimal throws
                // instead.
                if (! Operands.isNullValue(a))
                {
                    throw new IonException("invalid arg type for unary minus");
                }
                a = null;
            }

            stack.push(a);
        }

        static void subtract2(EvalContext stack)
        {
            Number result = null;
            // arithmeticOperands pops right first, so for pushes 10 then 3 the result is 10 minus
            // 3, which is 7, not minus 7.
            Operands ops = arithmeticOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    Long ll = (Long) ops.left  - (Long) ops.right;
                    result = ll;
                    break;
                case IonValues.DOUBLE_ID:
                    Double dd = (Double) ops.left  - (Double) ops.right;
                    result = dd;
                    break;
                case IonValues.DECIMAL_ID:
                    BigDecimal bd = ((BigDecimal) ops.left).subtract((BigDecimal) ops.right);
                    result = bd;
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class MultiplyOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "*";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            // The assert only runs when Java assertions are enabled; otherwise argc is not checked
            // and two values are popped regardless of the count passed in.
            assert(argc == 2);

            Number result = null;
            Operands ops = arithmeticOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    // Long multiplication wraps on overflow as Java long arithmetic does, while
                    // the BigDecimal branch below keeps the exact product.
                    Long ll = (Long) ops.left  * (Long) ops.right;
                    result = ll;
                    break;
                case IonValues.DOUBLE_ID:
                    Double dd = (Double) ops.left  * (Double) ops.right;
                    result = dd;
                    break;
                case IonValues.DECIMAL_ID:
                    BigDecimal bd = ((BigDecimal) ops.left).multiply((BigDecimal) ops.right);
                    result = bd;
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class DivideOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "/";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Number result = null;
            Operands ops = arithmeticOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    // Long division truncates toward zero, so 7 / 2 is 3 and -7 / 2 is -3, and a
                    // zero divisor raises Java's ArithmeticException rather than an IonException.
                    Long ll = (Long) ops.left  / (Long) ops.right;
                    result = ll;
                    break;
                case IonValues.DOUBLE_ID:
                    // Double division follows IEEE rules, so 1.0 / 0.0 gives Infinity and 0.0 /
                    // 0.0 gives NaN instead of throwing.
                    Double dd = (Double) ops.left  / (Double) ops.right;
                    result = dd;
                    break;
                case IonValues.DECIMAL_ID:
                    // BigDecimal.divide without a MathContext throws ArithmeticException when the
                    // quotient has no exact decimal form, so decimal 1 / 3 fails while 1 / 4 gives
                    // 0.25.
                    BigDecimal bd = ((BigDecimal) ops.left).divide((BigDecimal) ops.right);
                    result = bd;
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class ModuloOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "%";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Number result = null;
            Operands ops = arithmeticOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    // Java's remainder takes the sign of the dividend, so -7 % 2 is -1 and 7 % -2
                    // is 1; a zero Long divisor throws ArithmeticException.
                    Long ll = (Long) ops.left  % (Long) ops.right;
                    result = ll;
                    break;
                case IonValues.DOUBLE_ID:
                    Double dd = (Double) ops.left  % (Double) ops.right;
                    result = dd;
                    break;
                case IonValues.DECIMAL_ID:
                    // BigDecimal.remainder follows the same sign rule as the long case, and a zero
                    // divisor throws ArithmeticException.
                    BigDecimal bd = ((BigDecimal) ops.left).remainder((BigDecimal) ops.right);
                    result = bd;
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class InOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "in";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            boolean result = false;
            // The first value popped is the one pushed last. It is named rhs here and is the
            // container that lhs is searched for in.
            Object rhs = stack.popValue();
            // Pushing order is therefore value first, collection second, so lhs is the value
            // searched for.
            Object lhs = stack.popValue();

            // A null on either side gives FALSE rather than null, unlike the comparison operators.
            if (Operands.isNullValue(lhs) || Operands.isNullValue(rhs))
            {
                stack.push(result ? Boolean.TRUE : Boolean.FALSE);
                return;
            }

            if (rhs instanceof IonSequence)
            {
                // Each element is compared by running EqualOp on this same stack: lhs and the
                // element are pushed, EqualOp pops both and pushes its verdict, and popArgument
                // removes it, leaving the stack as it was before the loop step.
                EqualOp               equality = new EqualOp();
                IonSequence           rhsList = (IonSequence) rhs;

                for (IonValue element : rhsList)
                {
                    stack.push(lhs);
                    stack.push(element);

                    equality.evaluate(stack, 2);
                    Object r = stack.popArgument(IonValues.BOOLEAN_ID);

                    // EqualOp pushes null when either side is null, so a null element never counts
                    // as a match; the loop stops at the first TRUE.
                    if (r instanceof Boolean && r.equals(Boolean.TRUE))
                    {
                        result = true;
                        break;
                    }
                }
            }
            else if (rhs instanceof List)
            {
                // A plain Java List is searched with equals instead, so no type promotion happens;
                // a Long 1 does not match a Double 1.0 here. Any other rhs type leaves the result
                // FALSE.
                for (Object v : (List) rhs)
                {
                    if (lhs.equals(v))
                    {
                        result = true;
                        break;
                    }
                }
            }

            stack.push(result ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class BitAndOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "&";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Long result = null;
            // integerOperands has already forced both operands to Long or returned NULL_ID for a
            // null operand, so only those two cases are possible below.
            Operands ops = integerOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    // For example 6 & 3 keeps only the shared bit and gives 2.
                    result = (Long) ops.left  & (Long) ops.right;
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class BitOrOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "|";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Long result = null;
            Operands ops = integerOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    // For example 6 | 3 combines the bits and gives 7.
                    result = (Long) ops.left  | (Long) ops.right;
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class BitXorOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "^";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Long result = null;
            Operands ops = integerOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    // For example 6 ^ 3 keeps the bits set in only one operand and gives 5.
                    Long ll = (Long) ops.left  ^ (Long) ops.right;
                    result = ll;
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class BitNotOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "~";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            // intArg returns null for null or Ion null input, which is pushed back unchanged;
            // otherwise the complement is taken, so ~5 is -6.
            Long i64 = intArg(stack);

            if (! Operands.isNullValue(i64))
            {
                i64 = ~i64;
            }
            stack.push(i64);
        }
    }


    //=========================================================================

    public static class ShiftLeftOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "<<";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Long result = null;
            Operands ops = integerOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    Long ll2 = (Long) ops.left;
                    Long ll3 = (Long) ops.right;
                    // Java masks a long shift count to its low six bits, so 1 << 3 is 8 but 1 <<
                    // 64 is 1; the count is also narrowed to int before the shift.
                    result = ll2 << (int) ll3.longValue();
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class ShiftRightOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return ">>";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Long result = null;
            Operands ops = integerOperands(stack);

            switch (ops.resultType)
            {
                case IonValues.NULL_ID:
                    break;
                case IonValues.INTEGER_ID:
                    Long ll2 = (Long) ops.left;
                    Long ll3 = (Long) ops.right;
                    // The right shift is arithmetic and keeps the sign, so -8 >> 1 is -4, and the
                    // shift count is masked to six bits as for the left shift.
                    result = ll2 >> (int) ll3.longValue();
                    break;
                default:
                    throw new IonException("invalid operation on types");
            }
            stack.push(result);
        }
    }


    //=========================================================================

    public static class EqualOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "==";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            boolean result = false;
            // comparisonOperands promotes both sides to one type first, so equals compares like
            // with like; without that, Long.equals would reject a Double with the same value.
            Operands ops = comparisonOperands(stack);

            // A null operand gives a null result rather than FALSE, so callers such as InOp treat
            // it as no match.
            if (ops.hasNullOperand())
            {
                stack.push(null);
                return;
            }

            // BigDecimal.equals counts scale, so decimals 1.0 and 1.00 are unequal here even
            // though the ordering operators treat them as equal.
            result = ops.left.equals(ops.right);
            stack.push(result ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class NotEqualOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "!=";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            boolean result = false;
            Operands ops = comparisonOperands(stack);

            if (ops.hasNullOperand())
            {
                stack.push(null);
                return;
            }

            // The negation only applies to non-null operands; a null operand still yields null
            // rather than TRUE.
            result = ! ops.left.equals(ops.right);
            stack.push(result ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class GreaterOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return ">";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Operands ops = comparisonOperands(stack);

            if (ops.hasNullOperand())
            {
                stack.push(null);
                return;
            }

            // The raw Comparable cast works only when the promoted left operand is a Comparable
            // Java value such as Long, Double, BigDecimal or String; otherwise it throws
            // ClassCastException. Only the sign of diff is used.
            @SuppressWarnings({"unchecked", "rawtypes"})
            int diff = ((Comparable) ops.left).compareTo(ops.right);
            stack.push((diff > 0) ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class GreaterEqualOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return ">=";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Operands ops = comparisonOperands(stack);

            if (ops.hasNullOperand())
            {
                stack.push(null);
                return;
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            int diff = ((Comparable) ops.left).compareTo(ops.right);
            // Here a zero diff also counts, so decimals 1.0 and 1.00 satisfy >= even though ==
            // reports them unequal.
            stack.push((diff >= 0) ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class LessOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "<";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            // Same null propagation and promotion as the other comparisons; for example 2 < 2.5
            // compares after promotion and yields TRUE when the promoted values order that way.
            Operands ops = comparisonOperands(stack);
            if (ops.hasNullOperand())
            {
                stack.push(null);
                return;
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            int diff = ((Comparable) ops.left).compareTo(ops.right);
            stack.push((diff < 0) ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class LessEqualOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "<=";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            Operands ops = comparisonOperands(stack);
            if (ops.hasNullOperand())
            {
                stack.push(null);
                return;
            }

            // Zero diff counts as a match here, mirroring >= with the sides reversed.
            @SuppressWarnings({"unchecked", "rawtypes"})
            int diff = ((Comparable) ops.left).compareTo(ops.right);
            stack.push((diff <= 0) ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class AndOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "&&";
        }

        @Override
        public int arity()
        {
            return 0;
        }

        @Override
        public boolean isVariadic()
        {
            return true;
        }

        /**
         * Folds all argc arguments, popping them last first. Starting from TRUE, any popped value
         * that is not the Boolean.TRUE instance replaces b, and once b is null it never changes.
         * Popping FALSE then null gives null, while popping null then FALSE also gives null; with
         * zero arguments TRUE is pushed.
         */
        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            Boolean b = Boolean.TRUE;
            Boolean temp;

            for (int i = 0; i < argc; i++)
            {
                // Every argument is popped even after the result is settled, so the stack loses
                // exactly argc entries; boolArg still throws on a non-boolean argument.
                temp = boolArg(stack);
                if (b != null)  // b is not NULL...
                {
                    if (temp != Boolean.TRUE) // temp is not TRUE...
                    {
                        b = temp;
                    }
                }
            }

            stack.push(b);
        }
    }


    //=========================================================================

    public static class OrOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "||";
        }

        @Override
        public int arity()
        {
            return 0;
        }

        @Override
        public boolean isVariadic()
        {
            return true;
        }

        /**
         * Mirror of AndOp starting from FALSE: any popped value that is not the Boolean.FALSE
         * instance replaces b, and a null b sticks. Popping TRUE then null yields null; zero
         * arguments yield FALSE.
         */
        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            Boolean b = Boolean.FALSE;
            Boolean temp;

            for (int i = 0; i < argc; i++)
            {
                temp = boolArg(stack);
                if (b != null)  // b is not NULL...
                {
                    if (temp != Boolean.FALSE) // temp is not FALSE...
                    {
                        b = temp;
                    }
                }
            }

            stack.push(b);
        }
    }


    //=========================================================================

    public static class NotOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "!";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            boolean b = false;
            // The result starts as false, so a null or Ion null operand makes ! push FALSE rather
            // than null.
            Object arg = stack.popValue();

            if (! Operands.isNullValue(arg))
            {
                int type = IonValues.typeCodeOf(arg);
                // Only a boolean type code is converted; values of other types are not converted,
                // so only a Java Boolean gets through the cast below.
                if (type == IonValues.BOOLEAN_ID)
                {
                    arg = IonValues.castScalar(arg, type, IonValues.BOOLEAN_ID);
                }

                b = !((Boolean) arg);
            }
            stack.push(b ? Boolean.TRUE : Boolean.FALSE);
        }
    }


    //=========================================================================

    public static class NullOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "null";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            // With no argument a Java null is pushed, unlike the one-argument form which pushes an
            // Ion value.
            if (argc == 0)
            {
                stack.push(null);
                return;
            }

            assert(argc == 1);

            Object v = stack.popValue();

            // An IonNull is already the requested kind and is passed through as is.
            if (v instanceof IonNull)
            {
                stack.push(v);
                return;
            }

            // Any non-null value is refused with a ClassCastException rather than an IonException;
            // null inputs, Java or typed Ion nulls, fall through to be replaced by the value from
            // the system.
            if (! Operands.isNullValue(v))
            {
                throw new ClassCastException();
            }

            IonNull n = stack.getSystem().p();
            stack.push(n);
        }
    }


    //=========================================================================

    public static class BoolOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "bool";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object v = stack.popValue();

            // An IonBool passes through unchanged; otherwise the result is the IonBool obtained
            // from the system, given a value only when the input is non-null.
            if (v instanceof IonBool)
            {
                stack.push(v);
                return;
            }

            IonBool b = stack.getSystem().i();
            if (! Operands.isNullValue(v))
            {
                int type = IonValues.typeCodeOf(v);
                if (type != IonValues.BOOLEAN_ID)
                {
                    // Non-boolean inputs are converted by castScalar to the boolean code; the
                    // outcome depends on castScalar's rules for that source type.
                    v = IonValues.castScalar(v, type, IonValues.BOOLEAN_ID);
                }
                b.setValue((Boolean) v);
            }

            stack.push(b);
        }
    }


    //=========================================================================

    public static class IntOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "int";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object v = stack.popValue();

            // Same shape as BoolOp: IonInt passes through, a null input leaves the obtained IonInt
            // without a setValue call, and anything else is cast to the int code and stored as a
            // Long.
            if (v instanceof IonInt)
            {
                stack.push(v);
                return;
            }

            IonInt i = stack.getSystem().m();
            if (! Operands.isNullValue(v))
            {
                int type = IonValues.typeCodeOf(v);
                if (type != IonValues.INTEGER_ID)
                {
                    v = IonValues.castScalar(v, type, IonValues.INTEGER_ID);
                }
                i.setValue((Long) v);
            }

            stack.push(i);
        }
    }


    //=========================================================================

    public static class FloatOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "float";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object v = stack.popValue();

            // Same pattern for floats; the converted Double is unboxed because setValue is handed
            // a primitive double.
            if (v instanceof IonFloat)
            {
                stack.push(v);
                return;
            }

            IonFloat f = stack.getSystem().l();
            if (! Operands.isNullValue(v))
            {
                int type = IonValues.typeCodeOf(v);
                if (type != IonValues.DOUBLE_ID)
                {
                    v = IonValues.castScalar(v, type, IonValues.DOUBLE_ID);
                }
                f.setValue(((Double) v).doubleValue());
            }

            stack.push(f);
        }
    }


    //=========================================================================

    public static class DecimalOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "decimal";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object v = stack.popValue();

            // Same pattern for decimals, with the input cast to the decimal code and stored as a
            // BigDecimal.
            if (v instanceof IonDecimal)
            {
                stack.push(v);
                return;
            }

            IonDecimal d = stack.getSystem().k();
            if (! Operands.isNullValue(v))
            {
                int type = IonValues.typeCodeOf(v);
                if (type != IonValues.DECIMAL_ID)
                {
                    v = IonValues.castScalar(v, type, IonValues.DECIMAL_ID);
                }
                d.setValue((BigDecimal) v);
            }

            stack.push(d);
        }
    }


    //=========================================================================

    public static class TimestampOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "timestamp";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object v = stack.popValue();

            // Strings are parsed as timestamp text, and every other non-null type is cast to the
            // date code; an existing IonTimestamp passes through unchanged.
            if (v instanceof IonTimestamp)
            {
                stack.push(v);
                return;
            }

            IonTimestamp c = stack.getSystem().w();
            if (! Operands.isNullValue(v))
            {
                int type = IonValues.typeCodeOf(v);
                if (type == IonValues.STRING_ID)
                {
                    // The cast to the string code unwraps an Ion string so TimestampParser
                    // receives a Java String; the parsed Date then sets the timestamp.
                    v = IonValues.castScalar(v, type, IonValues.STRING_ID);
                    Date date = TimestampParser.parse((String) v);
                    c.setTime(date);
                }
                else
                {
                    if (type != IonValues.DATE_ID)
                    {
                        v = IonValues.castScalar(v, type, IonValues.DATE_ID);
                    }
                    c.setTime((Date) v);
                }
            }

            stack.push(c);
        }
    }


    //=========================================================================

    public static class StringOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "string";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonString)
            {
                stack.push(obj);
                return;
            }

            // stringArg yields null for null input, and that null is handed straight to newString.
            String v = stringArg(obj);

            IonString s = stack.getSystem().newString(v);
            stack.push(s);
        }
    }


    //=========================================================================

    public static class SymbolOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "symbol";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonSymbol)
            {
                stack.push(obj);
                return;
            }

            // Same conversion as StringOp, producing a symbol from the text instead of a string.
            String v = stringArg(obj);

            IonSymbol s = stack.getSystem().newSymbol(v);
            stack.push(s);
        }
    }


    //=========================================================================

    public static class ClobOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "clob";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonClob)
            {
                stack.push(obj);
                return;
            }

            IonClob s = stack.getSystem().j();
            if (! Operands.isNullValue(obj))
            {
                // String.getBytes without a charset encodes with the platform default charset, so
                // the clob's bytes can differ between JVM configurations for non-ASCII text.
                String v = stringArg(obj);
                s.setBytes(v.getBytes());
            }

            stack.push(s);
        }
    }


    //=========================================================================

    public static class BlobOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "blob";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonBlob)
            {
                stack.push(obj);
                return;
            }

            IonBlob s = stack.getSystem().h();
            // Only an existing blob or a null input is handled; any other non-null value throws,
            // as no conversion into blob bytes exists here.
            if (! Operands.isNullValue(obj))
            {
                throw new IonException("E_NOT_IMPL");
            }

            stack.push(s);
        }
    }


    //=========================================================================

    public static class ListOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "list";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonList)
            {
                stack.push(obj);
                return;
            }

            IonList l = stack.getSystem().n();
            // Like BlobOp: an IonList passes through, a null input yields the IonList obtained
            // from the system, and any other value throws.
            if (! Operands.isNullValue(obj))
            {
                throw new IonException("E_NOT_IMPL");
            }

            stack.push(l);
        }
    }


    //=========================================================================

    public static class StructOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "struct";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonStruct)
            {
                stack.push(obj);
                return;
            }

            IonStruct s = stack.getSystem().t();
            // Like ListOp, for structs: pass-through, the obtained struct on null input, or an
            // exception.
            if (! Operands.isNullValue(obj))
            {
                throw new IonException("E_NOT_IMPL");
            }

            stack.push(s);
        }
    }


    //=========================================================================

    public static class SexpOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "sexp";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonSexp)
            {
                stack.push(obj);
                return;
            }

            IonSexp s = stack.getSystem().q();
            // Like ListOp, for s-expressions: pass-through, the obtained value on null input, or
            // an exception.
            if (! Operands.isNullValue(obj))
            {
                throw new IonException("E_NOT_IMPL");
            }

            stack.push(s);
        }
    }


    //=========================================================================

    public static class DatagramOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "datagram";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object obj = stack.popValue();

            if (obj instanceof IonDatagram)
            {
                stack.push(obj);
                return;
            }

            // Every input other than an existing datagram, including null, throws.
            throw new IonException("E_NOT_IMPL");
        }
    }


    //=========================================================================

    public static class FieldOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "field";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public boolean isVariadic()
        {
            return true;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc >= 2);

            // The argc - 1 names are popped first, last pushed first, so fields[0] holds the final
            // name. For (field s "a" "b") the pushes are s, "a", "b"; fields becomes ["b", "a"]
            // and s is popped afterwards.
            int fieldc = argc - 1;
            String [] fields = new String[fieldc];
            for (int idx = 0; idx < argc - 1; idx++)
            {
                Object obj = stack.popValue();

                if (! (obj instanceof String))
                {
                    int type = IonValues.typeCodeOf(obj);
                    // Non-String names, such as symbols or Ion strings, are cast to the string
                    // code; a null name is kept and only rejected when the walk reaches it.
                    obj = IonValues.castScalar(obj, type, IonValues.STRING_ID);
                }

                fields[idx] = (obj == null ? null : (String) obj);
            }

            Object obj = stack.popValue();
            // Walking from the highest index down applies the names in push order, so the example
            // reads s.a and then .b. A missing field makes obj null, which ends the loop and
            // pushes null.
            for (int idx = fieldc-1; idx >= 0 && obj != null; idx--)
            {
                String fieldName = fields[idx];

                // A non-struct is caught before the name checks, so a walk into a scalar throws
                // even if the next name is null or empty.
                if (! (obj instanceof IonStruct))
                {
                    String msg = "(field ... " + Quoter.quote(fieldName) +
                                 " ...) traversed a non-struct value";
                    throw new IonException(msg);
                }
                if (fieldName == null)
                {
                    throw new IonException("(field ...) given null field name");
                }
                if (fieldName.length() == 0)
                {
                    throw new IonException("(field ...) given empty field name");
                }

                obj = ((IonStruct) obj).get(fieldName);
            }

            stack.push(obj);
        }
    }


    //=========================================================================

    public static class ElementOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "element";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public boolean isVariadic()
        {
            return true;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc >= 2);

            // Indexes are popped and stored in reverse exactly as FieldOp stores names, and
            // applied from the end of the array so the first pushed index is used first.
            Integer[] idxs = new Integer[argc-1];
            for (int idx = 0; idx < argc - 1; idx++)
            {
                Object obj = stack.popValue();

                if (! (obj instanceof Integer))
                {
                    int type = IonValues.typeCodeOf(obj);
                    obj = IonValues.castScalar(obj, type, IonValues.INTEGER_ID);
                }

                // Converted indexes are taken as Long and narrowed to int; a null index is kept as
                // null and handled during the walk.
                idxs[idx] = (obj == null ? null : ((Long) obj).intValue());
            }

            Object obj = stack.popValue();
            // A non-sequence container in the path throws, but a null obj stops the loop and is
            // pushed as the result.
            for (int idx = argc - 2; idx >= 0 && obj != null; idx--)
            {
                if (! (obj instanceof IonSequence))
                {
                    throw new IonException("can't access an element from a non-list (sequence)");
                }
                IonSequence seq = (IonSequence) obj;

                Integer fieldIdx = idxs[idx];

                // Null, negative and out-of-range indexes give null instead of throwing, and a null
                // then ends the walk.
                if (fieldIdx == null || fieldIdx >= seq.size() || fieldIdx < 0)
                {
                    obj = null;
                }
                else {
                    obj = seq.get(fieldIdx);
                }
            }

            stack.push(obj);
        }
    }


    //=========================================================================

    public static class OrdinalOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "ordinal";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Long l       = null;
            Object value = stack.popValue();

            // Pushes the position of a value within the sequence that holds it. Non-Ion operands,
            // Ion nulls and values whose container is not a sequence, such as struct fields or
            // unattached values, all give null.
            if (value instanceof IonValue)
            {
                IonValue v = (IonValue) value;

                if (! v.isNullValue())
                {
                    IonContainer c = v.getContainer();
                    if (c instanceof IonSequence)
                    {
                        IonSequence list = (IonSequence) c;
                        // indexOf locates v within its own container; the int result is widened to
                        // a Long so it matches the other integer results on the stack.
                        int diff = list.indexOf(v);
                        l = Integer.valueOf(diff).longValue();
                    }
                }
            }
            stack.push(l);
        }
    }


    //=========================================================================

    public static class CountOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "count";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Long count     = null;
            Object operand = stack.popValue();

            // Any IonContainer reports its size as a Long; scalars and Java values give null
            // rather than zero.
            if (operand instanceof IonContainer)
            {
                IonContainer coll = (IonContainer) operand;
                count = (long) coll.size();
            }

            stack.push(count);
        }
    }


    //=========================================================================

    public static class IsNullOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "is_null";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Boolean b;
            // Uses the shared null test, so both a Java null and an Ion null value give TRUE; the
            // operand is popped either way.
            if (Operands.isNullValue(stack.popValue()))
            {
                b = Boolean.TRUE;
            }
            else
            {
                b = Boolean.FALSE;
            }
            stack.push(b);
        }
    }


    //=========================================================================

    public static class TypeOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "type";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object operand = stack.popValue();
            String typeName;

            // Ion values report their own IonType name; plain Java values are described from their
            // type code instead.
            if (operand instanceof IonValue)
            {
                typeName = ((IonValue) operand).getType().toString();
            }
            else
            {
                typeName = IonValues.describeClassId(IonValues.typeCodeOf(operand));
            }

            stack.push(typeName);
        }
    }


    //=========================================================================

    public static class CurrentOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "curr";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 0);

            // Pushes the value the context holds as current, which WhereOp sets for each element
            // it tests; nothing is popped.
            stack.push(stack.getCurr());
        }
    }


    //=========================================================================

    public static class ThisOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "this";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 0);

            // Pushes the context's this value without popping anything.
            stack.push(stack.getThis());
        }
    }


    //=========================================================================

    public static class AnnotationsOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "annotations";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            IonList list    = null;
            Object operand = stack.popValue();

            if (operand instanceof IonValue)
            {

                IonValue ionValue = (IonValue) operand;
                // Each annotation becomes a symbol in the IonList obtained from the system; a
                // value with no annotations gives an empty list, and a non-Ion operand gives null.
                String[] annotations = ionValue.getTypeAnnotations();

                IonSystem system = stack.getSystem();
                list = system.n();

                for (String name : annotations)
                {
                    IonSymbol t = system.newSymbol(name);
                    list.add(t);
                }
            }

            stack.push(list);
        }
    }


    //=========================================================================

    public static class FieldNameOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "field_name";
        }

        @Override
        public int arity()
        {
            return 1;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 1);

            Object operand = stack.popValue();

            if (operand instanceof IonValue)
            {
                IonValue ionValue = (IonValue) operand;
                // The field name is pushed as a Java String taken from the Ion value; non-Ion
                // operands give null.
                stack.push(ionValue.getFieldName());
            }
            else {
                stack.push(null);
            }
        }
    }


    //=========================================================================

    public static class WhereOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "where";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            IonList mRes = null;

            // The predicate is popped with pop rather than popValue so it stays an unevaluated
            // expression that can be run once per element.
            Object predicate    = stack.pop();
            Object  operand  = stack.popValue();

            if (operand instanceof IonContainer)
            {
                // A child context over this stack lets each element be set as current and the
                // predicate evaluated without disturbing the outer context's current value.
                EvalContext ectx  = new EvalContext(stack, null);
                IonContainer c = (IonContainer) operand;
                mRes = stack.getSystem().n();

                for (IonValue val : c)
                {
                    ectx.setCurr(val);
                    ectx.evaluate(predicate);
                    // Only a TRUE result keeps the element; FALSE and null both drop it.
                    Boolean bResult = (Boolean) ectx.popArgument(IonValues.BOOLEAN_ID);
                    if (Boolean.TRUE.equals(bResult))
                    {
                        // The element still belongs to the container being filtered, so a clone is
                        // added to the result list instead of the original.
                        IonValue clonedValue = ectx.getSystem().clone(val);
                        mRes.add(clonedValue);
                    }
                }
            }

            // A non-container operand yields null rather than an empty list.
            stack.push(mRes);
        }
    }


    //=========================================================================

    public static class EvalOp
        extends Invokable
    {
        @Override
        public String name()
        {
            return "eval";
        }

        @Override
        public int arity()
        {
            return 2;
        }

        @Override
        public void evaluate(EvalContext stack, final int argc)
        {
            assert(argc == 2);

            // Always throws for any arguments, while still declaring two as its arity.
            throw new IonException("E_NOT_IMPL");
        }
    }


}
