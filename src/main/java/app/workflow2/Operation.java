/*
 * Turns tokamak Ion s-expressions into Node2 graphs by evaluating them bottom-up on a shared node
 * stack. forExpression picks the singleton Operation for an expression's head symbol. Its execute
 * pops the nodes already built for the argument expressions, with the last argument on top, and
 * pushes one combined node back. The do, doPar, forEach, catch and finally operations reject catch
 * and finally sub-expressions, which leaves try to check how many there are and where they sit.
 * The operations hold no state of their own, so execute keeps all its working data on the stack.
 */
package app.workflow2;

import app.ion.ObjectStack;
import app.workflow.node.CatchNode;
import app.workflow.node.CompletedForEachNode;
import app.workflow.node.EndNode;
import app.workflow.node.EndTryNode;
import app.workflow.node.FinallyNode;
import app.workflow.node.NamedNode;
import app.workflow.node.NextAware;
import app.workflow.node.Node2;
import app.workflow.node.ParallelNode;
import app.workflow.node.SequenceNode;
import app.workflow.node.SplitNode;
import app.workflow.node.SynchronizerNode;
import app.workflow.node.TryNode;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a workflow operation, such as catch, do, try, etc.
 */
public abstract class Operation
{
    /**
     * Maps each operation keyword to its single shared instance. The static block fills it once,
     * and afterwards only forExpression reads it.
     */
    private static final Map<String, Operation> OPERATIONS = new HashMap<String, Operation>();
    /**
     * Zero-length array passed to toArray so that the resulting arrays are typed Node2[].
     */
    private static final Node2[] EMPTY_NODES = new Node2[0];
    /**
     * Heads of sub-expressions that rejectSymbols refuses inside do, doPar, forEach, catch and
     * finally, so catch and finally blocks can only be placed by try.
     */
    private static final Set<String> BLOCK_KEYWORDS;

    static
    {
        OPERATIONS.put("catch", new CatchOp());
        OPERATIONS.put("end", new EndOp());
        OPERATIONS.put("do", new DoOp());
        OPERATIONS.put("doPar", new DoParOp());
        OPERATIONS.put("finally", new FinallyOp());
        OPERATIONS.put("forEach", new ForEachOp());
        OPERATIONS.put("split", new SplitOp());
        OPERATIONS.put("synchronize", new SynchronizeOp());
        OPERATIONS.put("try", new TryOp());
        // The case entry is never looked up by its head name: forExpression sends any head symbol
        // carrying the case annotation here.
        OPERATIONS.put("case", new CaseOp());

        BLOCK_KEYWORDS = new HashSet<String>();
        BLOCK_KEYWORDS.add("catch");
        BLOCK_KEYWORDS.add("finally");

    }

    /**
     * Resolves the operation from the expression's head element. For example, (do a b) yields the
     * DoOp instance, while (case::approve x) yields CaseOp whatever the symbol text is. Throws
     * InvalidExpressionException for an empty expression, a head that is not a symbol, or an
     * unknown name.
     */
    public static Operation forExpression(IonSexp expr)
    {
        if (expr.size() < 1)
            throw new WorkflowEngine.InvalidExpressionException(
                "Illegal tokamak expression - " + expr);

        IonValue opVal = expr.get(0);

        if (! (opVal instanceof IonSymbol))
            throw new WorkflowEngine.InvalidExpressionException(
                "Illegal tokamak expression - " + opVal + " is not a symbol");

        IonSymbol opSymbol = (IonSymbol) opVal;
        String opName = opSymbol.stringValue();
        // The annotation check overrides the symbol text, which leaves the text free to serve as a
        // branch name.
        if (opSymbol.hasTypeAnnotation("case"))
            opName = "case";

        Operation op = OPERATIONS.get(opName);

        if (op == null)
            throw new WorkflowEngine.InvalidExpressionException(
                "Unknown tokamak operation - " + opName);

        return op;
    }

    /**
     * Combines the argument nodes already on the stack into this operation's node. expr supplies
     * the argument count, the checks, the error messages and, for case, the name.
     */
    abstract void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion);

    /**
     * Workflow expressions may not contain sub-expressions whose first items
     * are one of the keywords designated as 'reserved'. This makes them
     * keywords in the tokamak language (not Ion in general, since one is free
     * to use the keyword in Ion structs, etc.)
     */
    protected void rejectSymbols(IonSexp expr, String op,
        Set<String> reserved)
    {
        // Checks direct elements only; deeper nested expressions are not visited. The head symbol
        // is skipped because it is not an s-expression.
        for (IonValue val : expr)
        {
            if (val.getType() != IonType.SEXP) continue;
            // Expects each nested s-expression to have at least a head element.
            IonValue headVal = ((IonSexp) val).get(0);
            // Nested expressions whose head is not a symbol are let through.
            if (headVal.getType() != IonType.SYMBOL) continue;
            String opName = ((IonSymbol) headVal).stringValue();
            if (reserved.contains(opName))
                throw new WorkflowEngine.InvalidExpressionException(
                    op + " illegal arg - " + opName);
        }
    }

    /**
     * Pushes an end node; takes no arguments.
     */
    private static final class EndOp extends Operation
    {
        EndOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            // Only the bare (end) form is accepted, and it produces an EndNode with no children.
            if (expr.size() != 1)
                throw new WorkflowEngine.InvalidExpressionException(
                    "end op does not take arguments - " + expr);
            stack.push(new EndNode());
        }
    }

    /**
     * Execute its args in sequence.
     */
    private static final class DoOp extends Operation
    {
        DoOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            // The size includes the head, so (do) has size 1 and is rejected for having no
            // arguments.
            if (expr.size() < 2)
                throw new WorkflowEngine.InvalidExpressionException(
                    "do op must have at least one argument - " + expr);

            rejectSymbols(expr, "do", BLOCK_KEYWORDS);

            // Pops right to left because the top of the stack is the last argument, so filling
            // from args[n-1] downwards keeps source order. For example, (do a b c) with c on top
            // gives args [a, b, c].
            int n = expr.size() - 1;
            Node2[] args = new Node2[n];
            for (int i = n; i > 0; --i)
            {
                args[i - 1] = stack.pop();
            }
            stack.push(new SequenceNode(args));
        }
    }

    /**
     * Runs its arguments as parallel branches.
     */
    private static final class DoParOp extends Operation
    {
        DoParOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            if (expr.size() < 2)
                throw new WorkflowEngine.InvalidExpressionException(
                    "doPar op must have at least one argument - " + expr);

            rejectSymbols(expr, "doPar", BLOCK_KEYWORDS);

            int n = expr.size() - 1;
            Node2[] args = new Node2[n];
            // Unlike DoOp, this fills from index 0, so args[0] receives the top of the stack,
            // which is the last argument: (doPar a b c) gives [c, b, a].
            for (int i = 0; i < n; ++i)
            {
                args[i] = stack.pop();
            }
            stack.push(new ParallelNode(args));
        }
    }

    /**
     * Collects its sequence of args into a finally block.
     */
    private static final class FinallyOp extends Operation
    {
        FinallyOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            if (expr.size() < 2)
                throw new WorkflowEngine.InvalidExpressionException(
                    "finally op must have at least one argument - " + expr);

            rejectSymbols(expr, "finally", BLOCK_KEYWORDS);

            // Pops right to left as DoOp does, so the finally body keeps source order; TryOp later
            // finds the resulting FinallyNode by its type.
            int n = expr.size() - 1;
            Node2[] args = new Node2[n];
            for (int i = n; i > 0; --i)
            {
                args[i - 1] = stack.pop();
            }

            stack.push(new FinallyNode(args));
        }
    }

    /**
     * Builds the node for (forEach xs f): a SequenceNode made of the xs node, a
     * CompletedForEachNode and the f node, in that order.
     */
    private static final class ForEachOp extends Operation
    {
        ForEachOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            if (expr.size() != 3)
                throw new WorkflowEngine.InvalidExpressionException(
                    "forEach must have exactly two arguments - " + expr);

            rejectSymbols(expr, "forEach", BLOCK_KEYWORDS);

            // forEach xs f
            CompletedForEachNode consumeNode = new CompletedForEachNode();
            // f was built last, so it sits on top and is popped before xs.
            Node2 fNode = stack.pop();
            Node2 xsNode = stack.pop();

            SequenceNode fStep = new SequenceNode(new Node2[] {xsNode, consumeNode, fNode});
            // Registers the consume node as a listener of the very sequence that contains it.
            fStep.addListener((NextAware) consumeNode);

            stack.push(fStep);
        }
    }

    /**
     * Builds a SplitNode from arguments that must each be case expressions. For example, (split
     * (case::left a) (case::right b)) gives branches [a, b] and handles [left, right].
     */
    private static final class SplitOp extends Operation
    {
        SplitOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            int n = expr.size() - 1;
            if (n < 1)
            {
                String message = "split op must have at least one branch - " + expr;
                throw new WorkflowEngine.InvalidExpressionException(message);
            }

            final Node2[] branches = new Node2[n];
            final String[] handles = new String[n];

            // Fills from the end because the last branch is on top of the stack; this keeps
            // branches and handles aligned with source order.
            for (int i = n - 1; i >= 0; --i)
            {
                Node2 node = stack.pop();
                // A node that is not named means either an argument was not a case expression or
                // the number of named nodes on the stack does not match the argument count.
                if (!(node instanceof NamedNode))
                {
                    String message = "split op failed to find the correct number of branches - "
                        + expr
                        + "\n found node instead : "
                        + node;
                    throw new WorkflowEngine.InvalidExpressionException(message);
                }
                NamedNode synchronNode = (NamedNode) node;
                // The NamedNode wrapper itself is dropped; only its node and its name are kept, in
                // two parallel arrays.
                branches[i] = synchronNode.getNode();
                handles[i] = synchronNode.getName();
            }

            stack.push(new SplitNode(branches, handles));
        }
    }

    private static final class SynchronizeOp extends Operation
    {
        SynchronizeOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            // Any argument is rejected, so only the bare (synchronize) form passes, and it pops
            // nothing.
            if (expr.size() > 1)
                throw new WorkflowEngine.InvalidExpressionException(
                        "synchronize accepts one arguments - " + expr);
            stack.push(new SynchronizerNode());
        }
    }

    /**
     * Builds a try block as a SequenceNode of four nodes: a TryNode over the body, then the catch
     * node, the finally node and an EndTryNode.
     */
    private static final class TryOp extends Operation
    {
        TryOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            // Needs a body expression plus a catch or a finally; (try a (catch b)) has size 3, the
            // smallest accepted.
            if (expr.size() < 3)
            {
                String message = "try op has too few args; it must have one flow and one or both of"
                    + " catch or finally exprs - "
                    + expr;
                throw new WorkflowEngine.InvalidExpressionException(message);
            }

            int n = expr.size() - 1;
            Node2[] args = new Node2[n];
            for (int i = n; i > 0; --i)
            {
                args[i - 1] = stack.pop();
            }

            // Only the args before the catch and finally blocks become the try body below.
            TryBranches branches = resolveBranches(expr, args);
            // Body membership is decided by identity, so a default catch or finally created by
            // resolveBranches, which never appears in args, excludes nothing.
            List<Node2> body = new ArrayList<Node2>();
            for (Node2 arg : args)
            {
                if (arg != branches.catchNode && arg != branches.finallyNode)
                    body.add(arg);
            }

            List<Node2> children = new ArrayList<Node2>();
            // The TryNode gets the same catch instance that follows it in the sequence. When the
            // try has no catch clause, that instance is a fresh CatchNode with no arguments.
            children.add(new TryNode(branches.catchNode, body.toArray(EMPTY_NODES)));
            children.add(branches.catchNode);
            children.add(branches.finallyNode);
            children.add(new EndTryNode());
            stack.push(new SequenceNode(children.toArray(EMPTY_NODES)));
        }

        /**
         * Finds the catch and finally argument nodes by type and checks them. For example, (try a
         * b (catch c) (finally d)) pops [A, B, C, F], and catchPos 2 with finallyPos 3 pass. (try
         * a (catch c) b) fails because catch is not last when there is no finally.
         */
        TryBranches resolveBranches(IonSexp expr, Node2[] args)
        {
            CatchNode catchNode = null;
            FinallyNode finallyNode = null;
            int catchPos = 0;
            int catchCount = 0;
            int finallyPos = 0;
            int finallyCount = 0;

            for (int i = 0; i < args.length; ++i)
            {
                if (args[i] instanceof CatchNode)
                {
                    catchNode = (CatchNode) args[i];
                    catchPos = i;
                    catchCount++;
                }
                else if (args[i] instanceof FinallyNode)
                {
                    finallyNode = (FinallyNode) args[i];
                    finallyPos = i;
                    finallyCount++;
                }
            }
            // Counting every match lets duplicates be reported; the loop would otherwise just keep
            // the later match.
            if (catchCount > 1 || finallyCount > 1)
            {
                String message = "try must have at most one catch and one finally expr - " + expr;
                throw new WorkflowEngine.InvalidExpressionException(message);
            }
            if (catchNode == null && finallyNode == null)
            {
                String message = "try must have one or both of catch or finally exprs - " + expr;
                throw new WorkflowEngine.InvalidExpressionException(message);
            }
            if (catchNode != null)
            {
                if (finallyNode == null)
                {
                    if (catchPos != args.length - 1)
                    {
                        String msg = "catch expr must appear at end of try expr when finally is absent - "
                            + expr;
                        throw new WorkflowEngine.InvalidExpressionException(msg);
                    }
                }
                else if (catchPos != finallyPos - 1)
                {
                    String msg = "catch expr must appear immediatelly before finally expr - "
                        + expr;
                    throw new WorkflowEngine.InvalidExpressionException(msg);
                }
            }
            if (finallyNode != null)
            {
                if (finallyPos != args.length - 1)
                {
                    String msg = "finally expr must appear at end of try expr - " + expr;
                    throw new WorkflowEngine.InvalidExpressionException(msg);
                }
            }

            // Missing clauses are filled with empty nodes, so the result always carries both a
            // catch node and a finally node.
            if (catchNode == null)
            {
                catchNode = new CatchNode();
            }
            if (finallyNode == null)
            {
                finallyNode = new FinallyNode();
            }
            return new TryBranches(catchNode, finallyNode);
        }
    }

    /**
     * Labels the node built for the expression's argument with the head symbol's text; SplitOp
     * reads these labels as branch handles.
     */
    private static final class CaseOp extends Operation
    {
        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            String name = ((IonSymbol) expr.get(0)).stringValue();
            // Pops exactly one node, whatever the number of arguments in expr.
            Node2 node = stack.pop();
            stack.push(new NamedNode(name, node));
        }
    }

    /**
     * The catch and finally pair that resolveBranches returns; neither field is null.
     */
    private static final class TryBranches
    {
        private final CatchNode catchNode;
        private final FinallyNode finallyNode;

        TryBranches(CatchNode catchNode, FinallyNode finallyNode)
        {
            super();
            this.catchNode = catchNode;
            this.finallyNode = finallyNode;
        }
    }

    /**
     * Builds a catch block whose own body is guarded by a nested try.
     */
    private static final class CatchOp extends Operation
    {
        CatchOp()
        {
            // reserve default ctor
        }

        @Override
        void execute(IonSexp expr, ObjectStack<Node2> stack, IonSystem ion)
        {
            if (expr.size() < 2)
            {
                throw new WorkflowEngine.InvalidExpressionException(
                    "catch op must have at least one argument - " + expr);
            }

            rejectSymbols(expr, "catch", BLOCK_KEYWORDS);

            // Pops right to left as DoOp does, so the handler body keeps source order.
            int n = expr.size() - 1;
            Node2[] args = new Node2[n];
            for (int i = n; i > 0; --i)
            {
                args[i - 1] = stack.pop();
            }
            if (n > 0)
            {
                // Wraps the handler body in its own TryNode with a fresh empty CatchNode and
                // FinallyNode. This is the layout TryOp builds, minus the EndTryNode, and the
                // resulting list becomes the children of the returned CatchNode.
                CatchNode catchNode = new CatchNode();
                FinallyNode finallyNode = new FinallyNode();
                List<Node2> children = new ArrayList<Node2>();
                children.add(new TryNode(catchNode, args));
                children.add(catchNode);
                children.add(finallyNode);

                stack.push(new CatchNode(children.toArray(EMPTY_NODES)));
            }
            else
            {
                stack.push(new CatchNode(args));
            }
        }
    }
}
