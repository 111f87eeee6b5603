package com.amazon.S.transform;

import com.amazon.schema.CompositeTransform;
import com.amazon.schema.DeclarativeTransform;
import com.amazon.schema.IonPathTransform;
import com.amazon.schema.NativeTransform;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TableTransform;
import com.amazon.schema.Transform;
import com.amazon.schema.Transform.Direction;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.ion.IonText;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.query.PathContext;
import com.amazon.ion.query.PathEvaluator;

import java.util.Map;

/**
 * Helper service for transforms. Holds the value factory, the path engine and
 * the handlers for each kind of transform.
 *
 * @see #getDefault
 */
public class TransformEngine {

    public IonSystem getValueFactory() {
        return this.valueFactory;
    }

    public PathEvaluator getPathEngine() {
        return this.pathEngine;
    }

    /**
     * Returns a common default context.
     *
     * @return The default context.
     */
    public static TransformEngine getDefault() {
        return DEFAULT;
    }

    /**
     * Creates a context using a value factory and path engine. When any of the
     * services is not provided to a context, the default instance of that
     * service will be used.
     *
     * @param valueFactory May be null.
     * @param pathEngine May be null.
     *
     * @return The context.
     */
    public static TransformEngine create(IonSystem valueFactory, PathEvaluator pathEngine) {
        return new TransformEngine(valueFactory, pathEngine);
    }

    /**
     * The main entry point.
     *
     * <p>
     * Transforms the given source value using the given transform for the given
     * direction, with the given parameters.
     *
     * @param transform Transform applied to the value.
     *
     * @param src The value to be transformed.
     *
     * @param srcType The type of the value to be transformed. If not provided,
     * it is taken from the transform for the direction.
     *
     * @param targetType The desired type of the result value. If not provided,
     * it is taken from the transform for the direction.
     *
     * @param direction Direction to transform.
     *
     * @param params Parameters for the transform, as a map of name to value.
     *
     * @return The transformed value.
     *
     * @throws TransformException for various transform and value failures
     */
    public TypedValue transform(Transform transform, IonValue src,
        SchemaType srcType, SchemaType targetType, Direction direction,
        Map<String,IonValue> params)
    {
        if (transform == null) {
            throw new IllegalArgumentException("Transform is null");
        } else if (src == null) {
            throw new IllegalArgumentException("Source value is null");
        } else if (direction == null) {
            throw new IllegalArgumentException("Direction is null");
        }

        // Missing types come from the transform sides: the target from the direction's side, the
        // source from the opposite side.
        if (targetType == null) {
            targetType = Values.copyValue(transform.getSide(direction));
        }
        if (srcType == null) {
            srcType = Values.copyValue(transform.getOppositeSide(direction));
        }
        // An open or ANY source type is replaced by the type of the actual value, so handlers see
        // a concrete type.
        if (srcType.isAny() || srcType.isOpen()) {
            srcType = SchemaType.ofValue(src);
        }

        TypedValue result = null;
        if (transform instanceof CompositeTransform) {
            result = this.bindingTransforms.step((CompositeTransform) transform,
                src, srcType, targetType, direction, params);

        } else if (transform instanceof DeclarativeTransform) {
            result = this.pipeTransforms.expand((DeclarativeTransform) transform,
                src, srcType, targetType, direction, params);

        } else if (transform instanceof IonPathTransform) {
            result = this.functionTransforms.transform((IonPathTransform) transform,
                src, srcType, targetType, direction, params);

        } else if (transform instanceof NativeTransform) {
            result = this.selectTransforms.transform((NativeTransform) transform,
                src, srcType, targetType, direction, params);

        } else if (transform instanceof TableTransform) {
            result = this.entryResolver.resolve((TableTransform) transform,
                src, srcType, targetType, direction, params);

        }

        // A null result means no handler matched the transform class; a null value inside a result
        // becomes an Ion null.
        if (result == null) {
            throw new TransformException("Unknown transform type", transform,
                null, direction, null, null, null);
        } else if (result.value == null) {
            result = new TypedValue(this.valueFactory.p(), result.type);
        }

        // A result type that doesn't constrain the value is replaced by the
        // type of the value
        if (result.type.isAny()
                || result.type.isOpen())
        {
            result = new TypedValue(result.value, SchemaType.ofValue(result.value));
        }

        return result;
    }

    public TypedValue transformWithTypes(Transform transform, IonValue src,
        TypeReference srcType, TypeReference targetType, Direction direction,
        Map<String,IonValue> params)
    {
        return transform(transform, src, Values.resolveOrNull(srcType),
            Values.resolveOrNull(targetType), direction, params);
    }

    public TypedValue transformLeft(Transform transform, IonValue src, SchemaType srcType,
        SchemaType targetType, Map<String,IonValue> params)
    {
        return transform(transform, src, srcType, targetType, Direction.TO_LEFT,
            params);
    }

    public TypedValue transformRight(Transform transform, IonValue src, SchemaType srcType,
        SchemaType targetType, Map<String,IonValue> params)
    {
        return transform(transform, src, srcType, targetType, Direction.TO_RIGHT,
            params);
    }

    public TypedValue transformLeftTypes(Transform transform, IonValue src,
        TypeReference srcType, TypeReference targetType,
        Map<String,IonValue> params)
    {
        return transform(transform, src, Values.resolveOrNull(srcType),
            Values.resolveOrNull(targetType), Direction.TO_LEFT, params);
    }

    public TypedValue transformRightTypes(Transform transform, IonValue src,
        TypeReference srcType, TypeReference targetType,
        Map<String,IonValue> params)
    {
        return transform(transform, src, Values.resolveOrNull(srcType),
            Values.resolveOrNull(targetType), Direction.TO_RIGHT, params);
    }

    public TypedValue transformLeftDefault(Transform transform, IonValue src,
        Map<String,IonValue> params)
    {
        return transform(transform, src, (SchemaType) null, (SchemaType) null,
            Direction.TO_LEFT, params);
    }

    public TypedValue transformRightDefault(Transform transform, IonValue src,
        Map<String,IonValue> params)
    {
        return transform(transform, src, (SchemaType) null, (SchemaType) null,
            Direction.TO_RIGHT, params);
    }

    /*implementation*/

    /**
     * Evaluates a path expression, using special symbols to mark constants or
     * parameters used in lieu of a path expression.
     *
     * @param pathExpr Path expression in lisp format.
     *
     * @param src Source value.
     *
     * @param params Parameter value map.
     *
     * @param context Context reference for exceptions.
     *
     * @param direction Direction.
     *
     * @return Quoted value for use as a constant, parameter value, or the result
     * of the path expression.
     */
    IonValue evaluatePath(IonValue pathExpr, IonValue src, Map<String,IonValue> params,
        Transform context, Direction direction)
    {
        // Ion nulls and anything other than an s-expression are returned as constants.
        if (pathExpr.d()) return pathExpr;
        if (!(pathExpr instanceof IonSexp)) return pathExpr;

        IonSexp expr = (IonSexp) pathExpr;
        // Only two-element expressions whose head is a non-null symbol are checked for quote and
        // param, so the inner size checks never fire.
        if (expr.size() == 2
                && !expr.b(0).d()
                && expr.b(0) instanceof IonText)
        {
            String id = ((IonText) expr.b(0)).a();
            if (id.equals("quote")) {
                if (expr.size() != 2) {
                    throw new TransformException("Malformed quote expression", context,
                        Values.abbreviateValue((IonValue) expr), direction, null, null, null);
                }
                return expr.b(1);

            } else if (id.equals("param")) {
                if (expr.size() != 2) {
                    throw new TransformException("Malformed param expression", context,
                        Values.abbreviateValue((IonValue) expr), direction, null, null, null);
                }
                IonValue paramId = expr.b(1);
                if (!paramId.d() && paramId instanceof IonText) {
                    String name = ((IonText) paramId).a();
                    if (params != null
                            && params.containsKey(name))
                    {
                        return params.get(name);
                    } else {
                        throw new TransformException("Parameter not specified", context,
                            Values.abbreviateValue((IonValue) expr), direction, "param name", paramId, null);
                    }
                } else {
                    throw new TransformException("Malformed param name", context,
                        Values.abbreviateValue((IonValue) expr), direction, "param name", paramId, null);
                }
            }
        }

        // With parameters, they are bound into a fresh path context with src as the input; without
        // them the expression runs directly on src.
        try {
            Object result;
            if (params != null) {
                PathContext ctx = this.pathEngine.newContext();
                for (Map.Entry<String,IonValue> param: params.entrySet()) {
                    ctx.set(param.getKey(), param.getValue());
                }
                ctx.setThis(src);

                result = ctx.resultOf(expr);

            } else {
                result = this.pathEngine.evaluate(expr, src);
            }
            if (result == null) {
                throw new TransformException("Path result is null", context,
                    Values.abbreviateValue((IonValue) expr), direction, "src", src, null);
            }

            IonValue resultValue = TypeHelpers.toValue(result, this.valueFactory);
            if (resultValue == null) {
                throw new TransformException("Path result not IonValue", context,
                    Values.abbreviateValue((IonValue) expr), direction, "result",
                    this.valueFactory.e(result.toString()), null);
            }
            return resultValue;

        } catch (TransformException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformException("Path execution failed", context,
                Values.abbreviateValue((IonValue) expr), direction, "src", src, null, e);
        }
    }

    /**
     * Runs a path expression as a test; a null result is an error, not false.
     */
    boolean matchesPath(IonSexp path, IonValue src, Transform context, Direction direction) {
        try {
            Boolean result = this.pathEngine.test(path, src);
            if (result == null) {
                throw new TransformException("Path result is null", context,
                    Values.abbreviateValue((IonValue) path), direction, "src", src, null);
            }
            return result.booleanValue();

        } catch (TransformException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformException("Path execution failed", context,
                Values.abbreviateValue((IonValue) path), direction, "src", src, null, e);
        }
    }

    /**
     * Creates a new engine.
     *
     * @param valueFactory Factory for values created by the transforms. May be
     * null.
     *
     * @param pathEngine Engine for path expressions used by the transforms. May
     * be null.
     */
    private TransformEngine(IonSystem valueFactory, PathEvaluator pathEngine) {
        // Missing services fall back to the shared defaults from Values.
        if (valueFactory == null) {
            valueFactory = Values.factory;
        }
        if (pathEngine == null) {
            pathEngine = Values.builder;
        }

        this.valueFactory = valueFactory;
        this.pathEngine   = pathEngine;

        // Each handler keeps a reference back to this engine, which it uses for shared services.
        this.bindingTransforms   = new PathStepper(this);
        this.pipeTransforms      = new WildcardExpander(this);
        this.functionTransforms  = new SrcTransformer(this);
        this.selectTransforms    = new ReflectiveTransform(this);
        this.entryResolver       = new EntryResolver(this);
    }

    /**
     * Built with the default value factory and path engine.
     */
    private static final TransformEngine DEFAULT = new TransformEngine(null, null);

    final IonSystem                valueFactory;
    final PathEvaluator            pathEngine;
    final PathStepper       bindingTransforms;
    final WildcardExpander pipeTransforms;
    final SrcTransformer        functionTransforms;
    final ReflectiveTransform      selectTransforms;
    final EntryResolver       entryResolver;
}
