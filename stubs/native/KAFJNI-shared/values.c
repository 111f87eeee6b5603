/*
 * Stand-in for KAFJNI-shared (see kaf.h): property values, property lists, core property lists
 * and conditions.
 */
#include "kaf.h"

/* StyleEnums.NumericUnit value -> offset of the unit within the int and float value types. */
static int unit_offset(jlong unit)
{
    static const int map[] = { 0, 1, 2, 3, 7, 4, 8, 5, 6, 9, 10, 11, 12 };
    return unit >= 0 && unit < 13 ? map[unit] : 0;
}

/* ---- PropertyManager ---- */

jlong JF(PropertyManager, nativeGetSymbol)(JNIEnv *env, jobject self, jstring name)
{
    char *n = jstr(env, name);
    jlong id = prop_id(env, n);
    if (id < 0) id = prop_register(env, "", n, 1);
    free(n);
    return id;
}

jlong JF(PropertyManager, nativeCreatePropertyValue__Ljava_lang_String_2J)(JNIEnv *env, jobject self, jstring s, jlong book)
{
    jlong h = value_new(V_STRING);
    O(h)->s = jstr(env, s);
    O(h)->slen = strlen(O(h)->s);
    return h;
}

jlong JF(PropertyManager, nativeCreatePropertyValue__J)(JNIEnv *env, jobject self, jlong v)
{
    jlong h = value_new(V_INT);
    O(h)->i = v;
    O(h)->f = (double) v;
    return h;
}

jlong JF(PropertyManager, nativeCreatePropertyValue__Z)(JNIEnv *env, jobject self, jboolean v)
{
    jlong h = value_new(V_BOOL);
    O(h)->i = v ? 1 : 0;
    return h;
}

jlong JF(PropertyManager, createPropertyValueFromList)(JNIEnv *env, jobject self, jlongArray items)
{
    jlong h = value_new(V_LIST);
    jsize n = (*env)->GetArrayLength(env, items);
    jlong *a = (*env)->GetLongArrayElements(env, items, NULL);
    for (jsize i = 0; i < n; i++) hs_add(&O(h)->kids, a[i]);
    (*env)->ReleaseLongArrayElements(env, items, a, JNI_ABORT);
    return h;
}

jlong JF(PropertyManager, getNativeValuefromPropertyList)(JNIEnv *env, jobject self, jlong list)
{
    jlong h = value_new(V_PROPLIST);
    O(h)->ref[0] = list;
    return h;
}

jlong JF(PropertyManager, getNativePropertyList)(JNIEnv *env, jobject self, jlong book)
{
    return onew(T_PLIST);
}

jlong JF(PropertyManager, nativeCreatePropertyValuefromElement)(JNIEnv *env, jobject self, jstring name, jlong book)
{
    char *n = jstr(env, name);
    jlong id = prop_id(env, n);
    if (id < 0) id = sym_id(O(book), n, 1);
    free(n);
    jlong h = value_new(V_ELEMTYPE);
    O(h)->i = id;
    return h;
}

jlong JF(PropertyManager, nativeCreatePropertyValueWithUnit)(JNIEnv *env, jobject self, jlong v, jlong unit)
{
    jlong h = value_new(V_INT + unit_offset(unit));
    O(h)->i = v;
    O(h)->f = (double) v;
    return h;
}

static jlong float_value(double v, int type)
{
    jlong h = value_new(type);
    O(h)->f = v;
    O(h)->i = (jlong) v;
    return h;
}

jlong JF(PropertyManager, nativePropertyValue__F)(JNIEnv *env, jobject self, jfloat v) { return float_value(v, V_FLOAT); }
jlong JF(PropertyManager, nativePropertyValue__D)(JNIEnv *env, jobject self, jdouble v) { return float_value(v, V_FLOAT); }
jlong JF(PropertyManager, nativePropertyValueWithUnit__FJ)(JNIEnv *env, jobject self, jfloat v, jlong u) { return float_value(v, V_FLOAT + unit_offset(u)); }
jlong JF(PropertyManager, nativePropertyValueWithUnit__DJ)(JNIEnv *env, jobject self, jdouble v, jlong u) { return float_value(v, V_FLOAT + unit_offset(u)); }

jlong JF(PropertyManager, nativeCreatePropertyValueFromSymbol)(JNIEnv *env, jobject self, jlong sym)
{
    jlong h = value_new(V_DOCSYMBOL);
    O(h)->i = sym;
    return h;
}

jlong JF(PropertyManager, nativeCreatePropertyValueFromEnum)(JNIEnv *env, jobject self, jint v)
{
    jlong h = value_new(V_ELEMTYPE);
    O(h)->i = v;
    return h;
}

jlong JF(PropertyManager, createCorePropertyListNative)(JNIEnv *env, jobject self)
{
    return onew(T_CPLIST);
}

jlong JF(PropertyManager, fromCorePropertyListNative)(JNIEnv *env, jobject self, jlong list)
{
    jlong h = value_new(V_COREPROPLIST);
    O(h)->ref[0] = list;
    return h;
}

jlong JF(PropertyManager, getNewConditionNative)(JNIEnv *env, jobject self)
{
    jlong h = value_new(V_CONDITION);
    O(h)->ref[0] = onew(T_COND);
    return h;
}

jlong JF(PropertyManager, nativeCreatePropertyValueFromBlob)(JNIEnv *env, jobject self, jbyteArray blob, jint len)
{
    jlong h = value_new(V_BLOB);
    O(h)->s = jbytes(env, blob, &O(h)->slen);
    if (len >= 0 && len < O(h)->slen) O(h)->slen = len;
    return h;
}

/* ---- PropertyValue ---- */

static int is_float(int t) { return t >= V_FLOAT && t < V_FLOAT + 0x100; }

void JF(PropertyValue, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(PropertyValue, nativeGetValueType)(JNIEnv *env, jobject self) { return SELF->kind; }
jboolean JF(PropertyValue, nativeAsBool)(JNIEnv *env, jobject self) { return SELF->i != 0; }

jlong JF(PropertyValue, nativeAsInt)(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    return is_float(o->kind) ? (jlong) o->f : o->i;
}

jfloat JF(PropertyValue, nativeAsFloat)(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    return is_float(o->kind) ? (jfloat) o->f : (jfloat) o->i;
}

jlongArray JF(PropertyValue, nativeAsPropertyValueList)(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    return mklongs(env, o->kids.a, o->kids.n);
}

jstring JF(PropertyValue, nativeAsString)(JNIEnv *env, jobject self, jlong book)
{
    Obj *o = SELF;
    if (o->kind == V_STRING || o->kind == V_BLOB) return mkstr(env, o->s ? o->s : "");
    if (o->kind == V_DOCSYMBOL || o->kind == V_ELEMTYPE) return mkstr(env, sym_name(env, O(book), o->i));
    return NULL;
}

/* A struct value answers its property list; a list value answers itself, an empty property list, which tells
   its reader (kvg PathDeserializer) that it holds inline items. */
jlong JF(PropertyValue, getPropertyList)(JNIEnv *env, jobject self)
{
    jlong me = hself(env, self);
    return O(me)->kind == V_PROPLIST ? O(me)->ref[0] : O(me)->kind == V_LIST ? me : 0;
}
jlong JF(PropertyValue, nativeAsSymbol)(JNIEnv *env, jobject self) { return SELF->i; }
jint JF(PropertyValue, nativeAsEnum)(JNIEnv *env, jobject self) { return (jint) SELF->i; }
jlong JF(PropertyValue, asCorePropertyListNative)(JNIEnv *env, jobject self) { return SELF->kind == V_COREPROPLIST ? SELF->ref[0] : 0; }
jlong JF(PropertyValue, asConditionNative)(JNIEnv *env, jobject self) { return SELF->kind == V_CONDITION ? SELF->ref[0] : 0; }
jbyteArray JF(PropertyValue, nativeAsBlob)(JNIEnv *env, jobject self) { return mkbytes(env, SELF->s, SELF->s ? SELF->slen : 0); }

/* ---- PropertyList: the property map of any object ---- */

void JF(PropertyList, deleteNativeObject)(JNIEnv *env, jobject self) {}
void JF(PropertyList, addNativeProperty)(JNIEnv *env, jobject self, jlong key, jlong val) { kv_put(&SELF->props, key, val); }
jlong JF(PropertyList, getNativePropertyValue)(JNIEnv *env, jobject self, jlong key) { return kv_get(&SELF->props, key); }
void JF(PropertyList, removeNativeProperty)(JNIEnv *env, jobject self, jlong key) { kv_del(&SELF->props, key); }
jlongArray JF(PropertyList, getNativePropertyNames)(JNIEnv *env, jobject self) { return mkkeys(env, &SELF->props); }

/* ---- CorePropertyList: values in numbered slots ---- */

void JF(CorePropertyList, setPropertyNative)(JNIEnv *env, jobject self, jint slot, jlong val) { kv_put(&SELF->props, slot, val); }
jlong JF(CorePropertyList, getPropertyNative)(JNIEnv *env, jobject self, jint slot) { return kv_get(&SELF->props, slot); }
jboolean JF(CorePropertyList, hasPropertyNative)(JNIEnv *env, jobject self, jint slot) { return kv_get(&SELF->props, slot) != 0; }
void JF(CorePropertyList, disposeNative)(JNIEnv *env, jobject self) {}

/* ---- Condition: a node with a value and the operand nodes pushed onto it ---- */

void JF(Condition, pushNativeParameter)(JNIEnv *env, jobject self, jlong value)
{
    jlong me = hself(env, self);
    jlong node = onew(T_COND);
    O(node)->ref[0] = value;
    hs_add(&O(me)->kids, node);
}

jlong JF(Condition, getNativeValueHandle)(JNIEnv *env, jobject self) { return SELF->ref[0]; }

jlongArray JF(Condition, getNativeExpression)(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    return mklongs(env, o->kids.a, o->kids.n);
}
