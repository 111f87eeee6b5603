/*
 * Defines query path functions, each a PathInvokable that reports a name, an arity and whether
 * more arguments may follow, and computes a result from an EvalContext and an argument list.
 * select walks a container breadth-first, testing each level's elements against a chain of steps
 * built from its trailing arguments and collecting the elements that match the final step into a
 * new list. select_first reuses select and keeps only the first hit, substring cuts an Ion string
 * using clamped indices, and literal hands back its first argument. SelectNode and SelectStep are
 * the private work items and matchers of the select walk.
 */
package com.amazon.ion.query;

import com.amazon.ion.IonBool;
import com.amazon.ion.IonContainer;
import com.amazon.ion.IonException;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonNull;
import com.amazon.ion.IonString;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonSequence;
import com.amazon.ion.util.IonValueUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class PathFunctions
{

    /**
     *
     *
     * {@code (substring expr startIndex endIndex)}
     *
     * Returns a substring of expr starting at startIndex and ending before endIndex.
     *
     * The first character in a string has an index of 0
     */
    @Experimental
    public static class SubstringFunction implements PathInvokable
    {
        @Override
        public String getName()
        {
            return "substring";
        }

        @Override
        public Object invoke(EvalContext context, List<Object> args)
        {
            IonSystem vf = context.getSystem();

            Object expr = args.get(0);
            // An IonNull, or an IonString for which d() is true, skips every check and yields the
            // system's s() value. Any other first argument must be an IonString.
            if (!((expr instanceof IonNull) || ((expr instanceof IonString) && ((IonString) expr).d()))) {
                if (!(expr instanceof IonString)) {
                    throw new IonException("substring operates only on the string type.");
                }
                String fullString = ((IonString) expr).a();
                // Indices are read only from IonInt arguments; a decimal such as 2.0, or a float,
                // gives null and leads to the error below.
                Long startIndex = ((args.get(1) instanceof IonInt) ? IonValueUtils.f(args.get(1)) : null);
                Long endIndex = ((args.get(2) instanceof IonInt) ? IonValueUtils.f(args.get(2)) : null);
                if ((startIndex == null) || (endIndex == null)) {
                    throw new IonException("substring indices must be integers.");
                }
                else {
                    // Ranges that select nothing give an empty string instead of an exception. For
                    // "hello", the pairs (3, 3), (9, 12) and (-4, -1) all return "".
                    if (!((startIndex < endIndex) && (startIndex <= fullString.length()) && (endIndex >= 0))) {
                        return vf.e("");
                    }
                    else {
                        // Out-of-range bounds are clamped to the string: for "hello", (-2, 3)
                        // gives "hel" and (2, 99) gives "llo". Indices count UTF-16 chars, as
                        // String.substring does.
                        int startIndex_ = ((startIndex >= 0) ? startIndex.intValue() : 0);
                        int endIndex_ = ((endIndex <= fullString.length()) ? endIndex.intValue() : fullString.length());
                        String substring = fullString.substring(startIndex_, endIndex_);
                        return vf.e(substring);
                    }
                }
            }
            else {
                return vf.s();
            }
            //FIXME: Put this function in the regular list, not in experimental.
        }

        @Override
        public int getArity()
        {
            return 3;
        }

        @Override
        public boolean isVariadic()
        {
            return false;
        }
    }

    /**
     * Like select, but returns only the first selected value,
     * or {@code null} if nothing was selected.
     */
    @Standard
    public static class SelectFirstFunction
        extends SelectFunction
    {
        @Override
        public Object invoke(EvalContext evalContext, List<Object> resolvedArgs)
        {
            // The full select runs first, so every match is still computed. An empty result gives
            // a Java null rather than an Ion null value.
            IonSequence retval = (IonSequence) super.invoke(evalContext, resolvedArgs);
            if (retval.isEmpty())
            {
                return null;
            }
            return retval.b(0);
        }

        @Override
        public String getName()
        {
            return "select_first";
        }
    }

    @Standard
    public static class SelectFunction
        implements PathInvokable
    {
        @Override
        public Object invoke(EvalContext evalContext, List<Object> resolvedArgs)
        {
            // 1. extract select object
            IonValue data = (IonValue) evalContext.evaluateValue(resolvedArgs.get(0));

            // 2. handle end case
            if (resolvedArgs.size() == 1) // then we are terminal: return it
            {
                // With no step arguments, the result is a one-element list holding c(data) for the
                // evaluated first argument.
                IonList retval = evalContext.getSystem().o();

                retval.b(evalContext.getSystem().c(data));

                return retval;
            }


            // set up expr1
            EvalContext localContext = new EvalContext(evalContext, null);
            // Steps are built from the last argument backwards, so each step receives its
            // successor as its only child, and the step built from the final argument is marked
            // terminal. For (select x a b), step b is built first, as terminal with no children,
            // and then step a with child b.
            SelectStep prev = null;

            ListIterator<Object> fieldsIt = resolvedArgs.listIterator(resolvedArgs.size());

            boolean last = true;
            // previousIndex() > 0 stops before index 0, which holds the data being selected from.
            while (fieldsIt.previousIndex() > 0)
            {
                IonValue field = (IonValue) fieldsIt.previous();
                Set<SelectStep> steps = new HashSet<SelectStep>();
                if (prev != null)
                {
                    steps.add(prev);
                }
                // All steps share localContext, and each matches() call resets its current value
                // before evaluating.
                prev = new SelectStep(localContext, field, steps, last);
                last = false;
            }

            List<SelectNode> selectNodes = new LinkedList<SelectNode>();
            Set<SelectStep> steps = new HashSet<SelectStep>();
            steps.add(prev);

            // The walk starts at the data, with only the first step pending.
            selectNodes.add(new SelectNode(data, steps));

            IonList retList = evalContext.getSystem().o();

            // Breadth-first queue: taking from the front and appending at the back visits
            // shallower elements before deeper ones, which also sets the order of the results.
            while (!selectNodes.isEmpty())
            {
                SelectNode curr = selectNodes.remove(0);
                // A scalar has no elements to test, so its node is dropped. A container's elements
                // are each tested against every step pending at that node.
                if (!(curr.value instanceof Iterable))
                {
                    continue;
                }
                for (IonValue elem : (IonContainer)(curr.value))
                {
                    Set<SelectStep> nextsteps = new HashSet<SelectStep>();

                    SelectNode newSelNode = new SelectNode(elem, nextsteps);

                    // Each matching step adds its children to the element's pending set. A
                    // terminal match adds the element to the results, and a non-terminal match
                    // makes the walk descend into it.
                    for (SelectStep step : curr.steps)
                    {
                        boolean matches = step.matches(elem);
                        if (matches)
                        {
                            Set<SelectStep> newnext = step.getChildren();
                            newSelNode.steps.addAll(newnext);

                            if (step.isTerminal())
                            {
                                retList.b(evalContext.getSystem().c(elem));
                            }
                        }
                    }
                    // Elements with no pending steps are not explored further, which prunes the
                    // walk.
                    if (!newSelNode.steps.isEmpty())
                    {
                        selectNodes.add(newSelNode);
                    }
                }
            }

            return retList;
        }

        @Override
        public int getArity()
        {
            return 1;  // the first parameter is the container to be selected from
        }

        @Override
        public boolean isVariadic()
        {
            return true;  // the following parameters comprise the lambda
        }

        @Override
        public String getName()
        {
            return "select";
        }

    }

    // simple structure for breadth-first selection
    private static class SelectNode
    {
        public final IonValue value;
        /**
         * Steps still to be tried against this value's elements. The select loop fills the set
         * after construction, so it must stay mutable.
         */
        public final Set<SelectStep> steps;

        public SelectNode(IonValue value, Set<SelectStep> steps)
        {
            this.value = value;
            this.steps = steps;
        }
    }

    private static class SelectStep
    {
        /**
         * The step expression, evaluated against each candidate; a bare * symbol is replaced when
         * the step is constructed.
         */
        private final IonValue step;
        private final Set<SelectStep> children;
        private final EvalContext context;
        /**
         * True only for the step built from the final select argument; a match on it adds the
         * element to the results.
         */
        private final boolean terminal;

        public SelectStep(EvalContext context, IonValue step, Set<SelectStep> children, boolean terminal)
        {
            this.terminal = terminal;
            this.children = children;
            this.context = context;

            // convert wild card representation for comparison
            // XXX: is there no better way?
            if (!step.d() && (step instanceof IonSymbol) && ((IonSymbol)step).a().equals("*"))
            {
                // A non-null symbol "*" is replaced with context.getSystem().a(true), which
                // matches() then evaluates like any other step expression.
                step = context.getSystem().a(true);
            }
            this.step = step;
        }

        /**
         * Makes the candidate the context's current value, evaluates the step, and reads the
         * result by its type. A boolean decides the match directly; a symbol or string matches an
         * element whose r() equals that text; an int matches the element at that position in its
         * parent sequence.
         */
        public boolean matches(IonValue value)
        {
            boolean  ok = false;

            // context is shared by every step of the same select, so this reset is what makes the
            // evaluation see this candidate.
            context.setCurr(value);
            Object evalStep = context.evaluateValue((Object) step);

            // A plain Java Boolean decides the match directly. Every other non-Ion result, and any
            // Ion value for which d() is true, does not match.
            if ((!(evalStep instanceof IonValue) || ((IonValue) evalStep).d()))
            {
                // java null case OR NULL.X case:
                // NULL.X should never match anything... even a NULL value
                if (evalStep instanceof Boolean)
                {
                    ok = (Boolean) evalStep;
                }
            }
            else if (evalStep instanceof IonBool)
            {
                ok = ((IonBool) evalStep).a();
            }
            else if ((evalStep instanceof IonSymbol) || (evalStep instanceof IonString)) // match by field name
            {
                String step_ = null;

                if (evalStep instanceof IonSymbol) {
                    step_ = ((IonSymbol) evalStep).a();
                }
                else {
                    step_ = ((IonString) evalStep).a();
                }

                // The step text is the receiver of equals, so an element whose r() is null simply
                // does not match.
                if (step_.equals(value.r()))
                {
                    ok = true;
                }
            }
            else if (evalStep instanceof IonInt) // list index and not struct field
            {
                int index = ((IonInt) evalStep).a();
                IonContainer parent = value.e();

                // The index must lie within the parent's size. For example, step 2 on a
                // three-element list can match only its last element, and a parent that is not a
                // sequence never matches by index.
                if ((parent instanceof IonSequence) && (index >= 0) && (index < parent.size()))
                {
                    // Compares identity, so an equal value at another position does not match.
                    ok = (((IonSequence)parent).b(index) == value); //test pointer comparison
                }
            }

            return ok;
        }

        public Set<SelectStep> getChildren()
        {
            return this.children;
        }

        public boolean isTerminal()
        {
            return this.terminal;
        }

    }

    @Standard
    public static class LiteralFunction
        implements  PathInvokable
    {

        @Override
        public Object invoke(EvalContext context, List<Object> args)
        {
            // Returns the first argument object as received; this function does no evaluation of
            // its own.
            return args.get(0);
        }

        @Override
        public int getArity()
        {
            return 1;
        }

        @Override
        public boolean isVariadic()
        {
            return false;
        }

        @Override
        public String getName()
        {
            return "literal";
        }

    }
}
