/*
 * Stand-in for KAFJNI-shared (see kaf.h): storages, books, the book's content table, document
 * data, property names, position info, and the small services a book hands out.
 */
#include "kaf.h"
#include <stdio.h>

static SMap books;   /* book file path -> open book */

static jlong open_cached(JNIEnv *env, const char *path)
{
    jlong h = sm_get(&books, path);
    if (!h) {
        h = book_open(env, path);
        sm_put(&books, path, h);
    }
    return h;
}

static int save_book(JNIEnv *env, jlong book)
{
    Obj *b = O(book);
    if (!b->s) return 0;
    if (book_save(env, book, b->s)) {
        throw_kaf(env, "cannot write the book file");
        return -1;
    }
    return 0;
}

/* ---- StorageFactory: a storage named N under folder D keeps its book in D/N/book.kdf ---- */

jlong JF(StorageFactory, nativeCreateStorage)(JNIEnv *env, jobject self, jstring dir, jstring name, jstring scheme)
{
    char *d = jstr(env, dir), *n = jstr(env, name);
    jlong h = onew(T_STORAGE);
    Obj *o = O(h);
    o->s = malloc(strlen(d) + strlen(n) + 16);
    sprintf(o->s, "%s/%s/book.kdf", d, n);
    o->slen = strlen(o->s);
    free(d);
    free(n);
    return h;
}

jlong JF(StorageFactory, nativeCreateInMemoryStore)(JNIEnv *env, jobject self, jstring name, jint format)
{
    jlong h = onew(T_MEMSTORE);
    O(h)->s = jstr(env, name);
    O(h)->i = format;
    return h;
}

jlong JF(StorageFactory, nativeCreateStorageFromInMemoryStore)(JNIEnv *env, jobject self, jlong store)
{
    jlong h = onew(T_STORAGE);
    O(h)->ref[0] = store;
    return h;
}

/* ---- DBStorage ---- */

void JF(DBStorage, deleteNativeObject)(JNIEnv *env, jobject self) {}

jstring JF(DBStorage, getWorkingDir)(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    if (!o->s) return mkstr(env, "");
    char *d = strdup(o->s), *slash = strrchr(d, '/');
    if (slash) *slash = 0;
    jstring r = mkstr(env, d);
    free(d);
    return r;
}

void JF(DBStorage, addFragmentNative)(JNIEnv *env, jobject self, jstring name, jbyteArray data)
{
    char *n = jstr(env, name);
    jlong v = value_new(V_BLOB);
    O(v)->s = jbytes(env, data, &O(v)->slen);
    sm_put(&SELF->meta, n, v);
    free(n);
}

void JF(DBStorage, updateIonSymbolTableFragmentNative)(JNIEnv *env, jobject self, jbyteArray data)
{
    jlong v = value_new(V_BLOB);
    O(v)->s = jbytes(env, data, &O(v)->slen);
    sm_put(&SELF->meta, "$ion_symbol_table", v);
}

/* ---- InMemoryStore: records of an id, a state and a payload ---- */

void JF(InMemoryStore, deleteNativeObject)(JNIEnv *env, jobject self) {}

void JF(InMemoryStore, nativeAddDataRecord)(JNIEnv *env, jobject self, jstring id, jint state, jbyteArray payload)
{
    char *k = jstr(env, id);
    jlong v = value_new(V_BLOB);
    O(v)->s = jbytes(env, payload, &O(v)->slen);
    O(v)->i = state;
    sm_put(&SELF->meta, k, v);
    free(k);
}

void JF(InMemoryStore, nativeSetDataState)(JNIEnv *env, jobject self, jstring id, jint state)
{
    char *k = jstr(env, id);
    jlong v = sm_get(&SELF->meta, k);
    if (v) O(v)->i = state;
    free(k);
}

jint JF(InMemoryStore, nativeGetNumberOfRecords)(JNIEnv *env, jobject self) { return SELF->meta.n; }

jstring JF(InMemoryStore, nativeGetID)(JNIEnv *env, jobject self, jint i)
{
    Obj *o = SELF;
    return i >= 0 && i < o->meta.n ? mkstr(env, o->meta.k[i]) : NULL;
}

jint JF(InMemoryStore, nativeGetDataState)(JNIEnv *env, jobject self, jint i)
{
    Obj *o = SELF;
    return i >= 0 && i < o->meta.n ? (jint) O(o->meta.v[i])->i : 0;
}

jbyteArray JF(InMemoryStore, nativeGetPayload)(JNIEnv *env, jobject self, jint i)
{
    Obj *o = SELF;
    if (i < 0 || i >= o->meta.n) return NULL;
    Obj *v = O(o->meta.v[i]);
    return mkbytes(env, v->s, v->slen);
}

/* ---- BookFactory ---- */

static jint reader_pool;

jlong JF(BookFactory, nativeGetBook__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring path)
{
    char *p = jstr(env, path);
    jlong h = open_cached(env, p);
    free(p);
    return h;
}

jlong JF(BookFactory, nativeGetBook__J)(JNIEnv *env, jobject self, jlong storage)
{
    Obj *st = O(storage);
    jlong h;
    if (st->s) {
        h = open_cached(env, st->s);
    } else {
        h = onew(T_BOOK);
        O(h)->book = h;
    }
    O(h)->ref[B_STORAGE] = storage;
    return h;
}

void JF(BookFactory, nativeToggleIonReaderPool)(JNIEnv *env, jobject self, jboolean on) { reader_pool = on ? 1 : 0; }
jint JF(BookFactory, nativeGetIonReaderPoolSize)(JNIEnv *env, jobject self) { return reader_pool; }
void JF(BookFactory, nativeInit)(JNIEnv *env, jobject self) { props_init(env); }
void JF(BookFactory, nativeTerminate)(JNIEnv *env, jobject self) {}

static jlong pname_new(jlong id)
{
    if (id < 0) return 0;
    jlong h = onew(T_PNAME);
    O(h)->i = id;
    return h;
}

jlong JF(BookFactory, registerNamespacedPropertyNative)(JNIEnv *env, jobject self, jstring ns, jstring key)
{
    char *n = jstr(env, ns), *k = jstr(env, key);
    jlong id = prop_register(env, n, k, 1);
    free(n);
    free(k);
    return pname_new(id);
}

jlong JF(BookFactory, getNamespacedPropertyNative)(JNIEnv *env, jobject self, jstring ns, jstring key)
{
    char *n = jstr(env, ns), *k = jstr(env, key);
    jlong id = prop_register(env, n, k, 0);
    free(n);
    free(k);
    return pname_new(id);
}

/* ---- property names ---- */

jlong JF(PropertyName, getPropertyNameExtHandle)(JNIEnv *env, jobject self, jlong id) { return pname_new(id); }

jstring JF(PropertyNameExt, getNamespaceNative)(JNIEnv *env, jobject self)
{
    const char *ns, *local;
    return mkstr(env, prop_is_namespaced(SELF->i, &ns, &local) ? ns : "");
}

jstring JF(PropertyNameExt, getNameNative)(JNIEnv *env, jobject self)
{
    const char *ns, *local;
    jlong id = SELF->i;
    if (prop_is_namespaced(id, &ns, &local)) return mkstr(env, local);
    const char *n = prop_name(env, id);
    return mkstr(env, n ? n : "");
}

jlong JF(PropertyNameExt, asPropertyValueNative)(JNIEnv *env, jobject self)
{
    jlong h = value_new(V_INT);
    O(h)->i = SELF->i;
    return h;
}

void JF(PropertyNameExt, deleteNativeObject)(JNIEnv *env, jobject self) {}

JNIEXPORT jobject JNICALL Java_com_amazon_kaf_util_PropertyNameUtil_getPropertyNameIndexMap(JNIEnv *env, jclass cls)
{
    props_init(env);
    jclass mc = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, mc, (*env)->GetMethodID(env, mc, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, mc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass ic = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;");
    for (jlong i = 0; i < prop_count(); i++) {
        jstring k = mkstr(env, prop_name(env, i));
        jobject v = (*env)->CallStaticObjectMethod(env, ic, valueOf, (jint) i);
        (*env)->CallObjectMethod(env, map, put, k, v);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    return map;
}

/* ---- DigitalBook ---- */

static jlong default_reading_order(JNIEnv *env, jlong book)
{
    Obj *b = O(book);
    if (b->kids.n) return b->kids.a[0];
    jlong h = onew(T_ENTITY);
    O(h)->book = book;
    O(h)->kind = -1;
    O(h)->id = sym_id(b, "default", 1);
    hs_add(&b->kids, h);
    return h;
}

static char *key2(JNIEnv *env, char tag, jstring a, jstring b)
{
    char *x = jstr(env, a), *y = jstr(env, b);
    char *k = malloc(strlen(x) + strlen(y) + 4);
    sprintf(k, "%c\x1f%s\x1f%s", tag, x, y);
    free(x);
    free(y);
    return k;
}

/* Second halves of the keys tag\x1fa\x1fb whose first half is a (or all first halves if a is NULL). */
static jobjectArray keys_of(JNIEnv *env, SMap *m, char tag, const char *a, int first)
{
    char **out = malloc((m->n + 1) * sizeof(char *));
    int n = 0;
    for (int i = 0; i < m->n; i++) {
        char *k = m->k[i];
        if (k[0] != tag) continue;
        char *x = k + 2, *sep = strchr(x, '\x1f');
        if (!sep) continue;
        size_t xl = sep - x;
        if (first) {
            char *v = strndup(x, xl);
            int dup = 0;
            for (int j = 0; j < n; j++) dup |= !strcmp(out[j], v);
            if (dup) free(v); else out[n++] = v;
        } else if (strlen(a) == xl && !strncmp(x, a, xl)) {
            out[n++] = strdup(sep + 1);
        }
    }
    jobjectArray r = mkstrs(env, out, n);
    for (int i = 0; i < n; i++) free(out[i]);
    free(out);
    return r;
}

void JF(DigitalBook, deleteNativeObject)(JNIEnv *env, jobject self) {}
void JF(DigitalBook, deleteNativeOrphans)(JNIEnv *env, jobject self, jobject keys) {}
jlong JF(DigitalBook, nativeGetObjectFactory)(JNIEnv *env, jobject self) { return hself(env, self); }
jint JF(DigitalBook, nativeGetNumReadingOrders)(JNIEnv *env, jobject self) { return SELF->kids.n; }
void JF(DigitalBook, nativeSave__ZZ)(JNIEnv *env, jobject self, jboolean book, jboolean meta) { save_book(env, hself(env, self)); }
void JF(DigitalBook, nativeSave__ZI)(JNIEnv *env, jobject self, jboolean book, jint format) { save_book(env, hself(env, self)); }

void JF(DigitalBook, nativeArchive)(JNIEnv *env, jobject self, jstring path, jboolean refs, jboolean assets)
{
    char *p = jstr(env, path);
    if (book_save(env, hself(env, self), p)) throw_kaf(env, "cannot write the book file");
    else sm_put(&books, p, hself(env, self));
    free(p);
}

jstring JF(DigitalBook, nativeGetID)(JNIEnv *env, jobject self) { return mkstr(env, "book"); }

jlong JF(DigitalBook, nativeGetSymbolID)(JNIEnv *env, jobject self, jstring name)
{
    char *n = jstr(env, name);
    jlong id = prop_id(env, n);
    if (id < 0) id = sym_id(SELF, n, 1);
    free(n);
    return id;
}

jstring JF(DigitalBook, nativeGetSymbolName)(JNIEnv *env, jobject self, jlong id) { return mkstr(env, sym_name(env, SELF, id)); }
jstring JF(DigitalBook, nativeGetStringName)(JNIEnv *env, jobject self, jlong id) { return mkstr(env, sym_name(env, SELF, id)); }

jlong JF(DigitalBook, nativeGetStringID)(JNIEnv *env, jobject self, jstring name)
{
    return Java_com_amazon_kaf_jni_adapters_DigitalBook_nativeGetSymbolID(env, self, name);
}

void JF(DigitalBook, nativeCloneAndReplaceStorage)(JNIEnv *env, jobject self, jlong storage)
{
    Obj *b = SELF, *st = O(storage);
    b->ref[B_STORAGE] = storage;
    if (st->s) {
        free(b->s);
        b->s = strdup(st->s);
        b->slen = strlen(b->s);
        sm_put(&books, b->s, hself(env, self));
    }
}

jlong JF(DigitalBook, getNativeBookContentHandle)(JNIEnv *env, jobject self) { return hself(env, self); }
jlong JF(DigitalBook, getNativeDefaultReadingOrder)(JNIEnv *env, jobject self) { return default_reading_order(env, hself(env, self)); }
jlongArray JF(DigitalBook, getNativeReadingOrders)(JNIEnv *env, jobject self) { default_reading_order(env, hself(env, self)); return mklongs(env, SELF->kids.a, SELF->kids.n); }

void JF(DigitalBook, removeNativeReadingOrder)(JNIEnv *env, jobject self, jlong id)
{
    Obj *b = SELF;
    for (int i = 0; i < b->kids.n; i++)
        if (O(b->kids.a[i])->id == id) { hs_remove_at(&b->kids, i); return; }
}

jlong JF(DigitalBook, getNativeNavigationProvider)(JNIEnv *env, jobject self) { return hself(env, self); }

static jlong reading_order_by_id(Obj *b, jlong id)
{
    for (int i = 0; i < b->kids.n; i++)
        if (O(b->kids.a[i])->id == id) return b->kids.a[i];
    return 0;
}

jlong JF(DigitalBook, getNativeReadingOrder)(JNIEnv *env, jobject self, jlong id) { default_reading_order(env, hself(env, self)); return reading_order_by_id(SELF, id); }
jlong JF(DigitalBook, getNativeNavigationProviderForReadingOrder)(JNIEnv *env, jobject self, jlong id) { return reading_order_by_id(SELF, id); }

void JF(DigitalBook, removeNativeNavigationContainersForReadingOrder)(JNIEnv *env, jobject self, jlong id)
{
    jlong ro = reading_order_by_id(SELF, id);
    if (ro) O(ro)->aux2.n = 0;
}

jlong JF(DigitalBook, getNativeNavigationProviderForSection)(JNIEnv *env, jobject self, jlong id) { return book_find(SELF, id, T_ENTITY); }

void JF(DigitalBook, setNativeMetadata)(JNIEnv *env, jobject self, jstring id, jstring name, jlong value)
{
    char *k = key2(env, 'm', id, name);
    sm_put(&SELF->meta, k, value);
    free(k);
}

jlong JF(DigitalBook, getNativeMetadataHandle)(JNIEnv *env, jobject self, jstring id, jstring name)
{
    char *k = key2(env, 'm', id, name);
    jlong v = sm_get(&SELF->meta, k);
    free(k);
    return v;
}

void JF(DigitalBook, removeNativeMetadata)(JNIEnv *env, jobject self, jstring id, jstring name)
{
    char *k = key2(env, 'm', id, name);
    sm_del(&SELF->meta, k);
    free(k);
}

jobjectArray JF(DigitalBook, getNativeMetadataKeys)(JNIEnv *env, jobject self, jstring id)
{
    char *a = jstr(env, id);
    jobjectArray r = keys_of(env, &SELF->meta, 'm', a, 0);
    free(a);
    return r;
}

jlong JF(DigitalBook, getBookPositionInfoHandle)(JNIEnv *env, jobject self) { return hself(env, self); }

void JF(DigitalBook, addNativeContentFeature)(JNIEnv *env, jobject self, jstring ns, jstring name, jlong major, jlong minor)
{
    char *k = key2(env, 'f', ns, name);
    jlong v = value_new(V_INT);
    O(v)->i = major;
    O(v)->f = (double) minor;
    sm_put(&SELF->meta, k, v);
    free(k);
}

void JF(DigitalBook, removeNativeContentFeature)(JNIEnv *env, jobject self, jstring ns, jstring name)
{
    char *k = key2(env, 'f', ns, name);
    sm_del(&SELF->meta, k);
    free(k);
}

jobjectArray JF(DigitalBook, getNativeContentFeatureNames)(JNIEnv *env, jobject self, jstring ns)
{
    char *a = jstr(env, ns);
    jobjectArray r = keys_of(env, &SELF->meta, 'f', a, 0);
    free(a);
    return r;
}

jlongArray JF(DigitalBook, getNativeFeatureVersionInfo)(JNIEnv *env, jobject self, jstring ns, jstring name)
{
    char *k = key2(env, 'f', ns, name);
    jlong v = sm_get(&SELF->meta, k);
    jlong r[2] = { v ? O(v)->i : 0, v ? (jlong) O(v)->f : 0 };
    free(k);
    return mklongs(env, r, 2);
}

jlong JF(DigitalBook, getNativeElementType)(JNIEnv *env, jobject self, jlong id)
{
    jlong h = book_find(SELF, id, 0);
    return h && O(h)->kind > 0 ? O(h)->kind : 0;
}

jobjectArray JF(DigitalBook, getNativeContentFeatureNamespaces)(JNIEnv *env, jobject self) { return keys_of(env, &SELF->meta, 'f', NULL, 1); }
jlong JF(DigitalBook, getIEContentNative)(JNIEnv *env, jobject self) { return hself(env, self); }

void JF(DigitalBook, exportNativeToStorage)(JNIEnv *env, jobject self, jlong storage, jboolean top, jboolean named)
{
    Obj *st = O(storage);
    if (st->s && book_save(env, hself(env, self), st->s)) throw_kaf(env, "cannot write the book file");
    else if (st->s) sm_put(&books, st->s, hself(env, self));
}

jlong JF(DigitalBook, getSearchManagerNative)(JNIEnv *env, jobject self) { return hself(env, self); }

/* ---- BookContent: the book's objects by id ---- */

void JF(BookContent, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(BookContent, getNativeDocumentData)(JNIEnv *env, jobject self) { return hself(env, self); }

jlong JF(BookContent, getSection)(JNIEnv *env, jobject self, jlong ro, jlong index)
{
    Obj *r = O(ro);
    return index >= 0 && index < r->kids.n ? r->kids.a[index] : 0;
}

jobjectArray JF(BookContent, getNativeObjectIds)(JNIEnv *env, jobject self, jstring type)
{
    Obj *b = SELF;
    char *t = jstr(env, type);
    jlong kind = prop_id(env, t);
    char **names = malloc((b->aux.n + 1) * sizeof(char *));
    int n = 0;
    for (int i = 0; i < b->aux.n; i++)
        if (O(b->aux.a[i])->kind == kind) names[n++] = (char *) sym_name(env, b, O(b->aux.a[i])->id);
    jobjectArray r = mkstrs(env, names, n);
    free(names);
    free(t);
    return r;
}

static jlong find_kind(JNIEnv *env, jobject self, jlong id, const char *elem)
{
    jlong h = book_find(SELF, id, T_ENTITY);
    return h && (!elem || O(h)->kind == prop_id(env, elem)) ? h : 0;
}

jlong JF(BookContent, getNativeResource)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "external_resource"); }
jlong JF(BookContent, getNativeSection)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "section"); }
jlong JF(BookContent, getNativeAuxData)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "auxiliary_data"); }
jlong JF(BookContent, getNativeStoryline)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "storyline"); }
jlong JF(BookContent, getNativeRubyContent)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "ruby_content"); }
jlong JF(BookContent, getNativeContainer)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, NULL); }
jlong JF(BookContent, getNativeStyle)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "style"); }
jlong JF(BookContent, getNativeFont)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "font"); }
jlong JF(BookContent, getPathBundleNative)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "path_bundle"); }
void JF(BookContent, removeNativeDocumentRegionContainer)(JNIEnv *env, jobject self) {}

/* ---- DocumentData: the book's top level properties and its bound auxiliary data ---- */

void JF(DocumentData, deleteNativeObject)(JNIEnv *env, jobject self) {}
void JF(DocumentData, setNativeProperty)(JNIEnv *env, jobject self, jlong key, jlong val) { kv_put(&SELF->props, key, val); }
jlong JF(DocumentData, getNativeProperty)(JNIEnv *env, jobject self, jlong key) { return kv_get(&SELF->props, key); }
void JF(DocumentData, removeNativeProperty)(JNIEnv *env, jobject self, jlong key) { kv_del(&SELF->props, key); }
jlongArray JF(DocumentData, getNativePropertyNames)(JNIEnv *env, jobject self) { return mkkeys(env, &SELF->props); }

void JF(DocumentData, setAuxiliaryDataNative)(JNIEnv *env, jobject self, jlong kind, jlong aux)
{
    char k[32];
    snprintf(k, sizeof k, "b\x1f%lld", (long long) kind);
    sm_put(&SELF->meta, k, aux);
}

jlong JF(DocumentData, getAuxiliaryDataIDNative)(JNIEnv *env, jobject self, jlong kind)
{
    char k[32];
    snprintf(k, sizeof k, "b\x1f%lld", (long long) kind);
    jlong aux = sm_get(&SELF->meta, k);
    return aux ? O(aux)->id : 0;
}

/* ---- BookPositionInfo: positions of the book's elements and its location map ---- */

static jlong location_map(jlong book)
{
    Obj *b = O(book);
    jlong v = sm_get(&b->meta, "l\x1f");
    if (!v) {
        v = value_new(V_LIST);
        sm_put(&b->meta, "l\x1f", v);
    }
    return v;
}

static jlong position_new(jlong id, jlong offset)
{
    jlong h = onew(T_POSITION);
    O(h)->i = id;
    O(h)->ref[0] = offset;
    return h;
}

void JF(BookPositionInfo, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(BookPositionInfo, getNativeAnchor)(JNIEnv *env, jobject self, jlong id) { return find_kind(env, self, id, "anchor"); }
jlong JF(BookPositionInfo, getNativePosition)(JNIEnv *env, jobject self, jlong eid) { return position_new(eid, 0); }

jlong JF(BookPositionInfo, getNativeLocation)(JNIEnv *env, jobject self, jlong pos)
{
    Obj *m = O(location_map(hself(env, self)));
    for (int i = 0; i < m->kids.n; i++)
        if (O(m->kids.a[i])->i == O(pos)->i) return i;
    return -1;
}

jlong JF(BookPositionInfo, getNativeMaxLocation)(JNIEnv *env, jobject self) { return O(location_map(hself(env, self)))->kids.n; }

/* Position ids run through the reading orders' containers in order (a page template's root page,
 * then a storyline's containers): a container takes one id, a text container one a character. A walk stops at the element eid or at the one holding id pid. */
typedef struct { jlong next, eid, pid, hit, start; } Walk;

/* The characters of a text container, as its character iterator counts them: a code point of
 * text, one an embedded element. */
static jlong text_length(Obj *o)
{
    jlong n = 0;
    for (int i = 0; i < o->aux2.n; i++) {
        Obj *p = O(o->aux2.a[i]);
        if (p->sub == P_EMBEDDED) n++;
        else if (p->sub == P_TEXT)
            for (int j = 0; j < p->slen; j++) n += (p->s[j] & 0xC0) != 0x80;
    }
    return n;
}

static int walk(Walk *w, jlong h, const jlong *holders, int depth)
{
    Obj *o = O(h);
    if (!h || depth > 64 || o->type != T_ENTITY) return 0;
    if (o->kind != -1 && o->kind != holders[0] && o->kind != holders[1] && o->kind != holders[2]) {
        jlong n = text_length(o);
        if (n < 1) n = 1;
        if (o->id == w->eid || (w->pid >= w->next && w->pid < w->next + n)) {
            w->hit = h;
            w->start = w->next;
            return 1;
        }
        w->next += n;
    }
    for (int i = 0; i < o->kids.n; i++)
        if (walk(w, o->kids.a[i], holders, depth + 1)) return 1;
    if (o->kind == holders[1] && walk(w, o->ref[1], holders, depth + 1)) return 1;
    return walk(w, o->ref[0], holders, depth + 1);
}

static int walk_book(JNIEnv *env, jlong book, Walk *w)
{
    jlong holders[3] = { prop_id(env, "section"), prop_id(env, "page_template"), prop_id(env, "storyline") };
    Obj *b = O(book);
    for (int i = 0; i < b->kids.n; i++)
        if (walk(w, b->kids.a[i], holders, 0)) return 1;
    return 0;
}

jlong JF(BookPositionInfo, getNativePositionforID)(JNIEnv *env, jobject self, jlong index)
{
    Walk w = { 0, -1, index, 0, 0 };
    if (index < 0 || !walk_book(env, hself(env, self), &w)) return 0;
    jlong off = onew(T_OFFSET);
    O(off)->sub = 1;
    O(off)->i = index - w.start;
    return position_new(O(w.hit)->id, off);
}

/* The id of a position is its element's first id plus its offset; -1 for an element outside the reading orders. */
jlong JF(BookPositionInfo, getNativePositionId)(JNIEnv *env, jobject self, jlong pos)
{
    Walk w = { 0, O(pos)->i, -1, 0, 0 };
    return walk_book(env, hself(env, self), &w) ? w.start + O(O(pos)->ref[0])->i : -1;
}

jlong JF(BookPositionInfo, getNativeMaxPositionId)(JNIEnv *env, jobject self)
{
    Obj *b = SELF;
    jlong max = 0;
    for (int i = 0; i < b->aux.n; i++)
        if (O(b->aux.a[i])->id > max) max = O(b->aux.a[i])->id;
    return max;
}

static int contains_id(jlong h, jlong id, int depth)
{
    Obj *o = O(h);
    if (!h || depth > 64) return 0;
    if (o->id == id) return 1;
    for (int i = 0; i < o->kids.n; i++)
        if (contains_id(o->kids.a[i], id, depth + 1)) return 1;
    return o->ref[0] && O(o->ref[0])->type == T_ENTITY && contains_id(o->ref[0], id, depth + 1);
}

jlong JF(BookPositionInfo, findNativeSectionIDForPosition)(JNIEnv *env, jobject self, jlong pos)
{
    Obj *b = SELF;
    jlong section = prop_id(env, "section");
    for (int i = 0; i < b->aux.n; i++) {
        Obj *s = O(b->aux.a[i]);
        if (s->kind == section && contains_id(b->aux.a[i], O(pos)->i, 0)) return s->id;
    }
    return 0;
}

void JF(BookPositionInfo, refreshNativePosition)(JNIEnv *env, jobject self, jlong eid) {}

void JF(BookPositionInfo, setNativeLocationMap)(JNIEnv *env, jobject self, jlongArray positions)
{
    Obj *m = O(location_map(hself(env, self)));
    jsize n = (*env)->GetArrayLength(env, positions);
    jlong *a = (*env)->GetLongArrayElements(env, positions, NULL);
    m->kids.n = 0;
    for (jsize i = 0; i < n; i++) hs_add(&m->kids, a[i]);
    (*env)->ReleaseLongArrayElements(env, positions, a, JNI_ABORT);
}

void JF(BookPositionInfo, serializeNativeLocationMap)(JNIEnv *env, jobject self, jstring path)
{
    char *p = jstr(env, path);
    FILE *f = fopen(p, "w");
    Obj *m = O(location_map(hself(env, self)));
    if (f) {
        for (int i = 0; i < m->kids.n; i++) {
            Obj *pos = O(m->kids.a[i]);
            fprintf(f, "%lld %lld\n", (long long) pos->i, (long long) (pos->ref[0] ? O(pos->ref[0])->i : 0));
        }
        fclose(f);
    } else {
        throw_kaf(env, "cannot write the location map");
    }
    free(p);
}

void JF(BookPositionInfo, deserializeNativeLocationMap)(JNIEnv *env, jobject self, jstring path)
{
    char *p = jstr(env, path);
    FILE *f = fopen(p, "r");
    Obj *m = O(location_map(hself(env, self)));
    long long id, off;
    if (f) {
        m->kids.n = 0;
        while (fscanf(f, "%lld %lld", &id, &off) == 2) {
            jlong o = onew(T_OFFSET);
            O(o)->sub = 1;
            O(o)->i = off;
            hs_add(&m->kids, position_new(id, o));
        }
        fclose(f);
    } else {
        throw_kaf(env, "cannot read the location map");
    }
    free(p);
}

jlong JF(BookPositionInfo, getNativeEIDForKFXIDString)(JNIEnv *env, jobject self, jstring name)
{
    char *n = jstr(env, name);
    jlong id = sym_id(SELF, n, 0);
    free(n);
    return id;
}

jstring JF(BookPositionInfo, getNativeKFXIDStringForEID)(JNIEnv *env, jobject self, jlong eid) { return mkstr(env, sym_name(env, SELF, eid)); }

/* ---- IEContent and SearchManager ---- */

jlong JF(IEContent, createPropertyValueNative)(JNIEnv *env, jobject self, jstring name)
{
    char *n = jstr(env, name);
    jlong h = value_new(V_DOCSYMBOL);
    O(h)->i = sym_id(SELF, n, 1);
    free(n);
    return h;
}

jstring JF(IEContent, getStringFromPropertyValueNative)(JNIEnv *env, jobject self, jlong value)
{
    Obj *v = O(value);
    if (v->kind == V_STRING) return mkstr(env, v->s);
    if (v->kind == V_DOCSYMBOL || v->kind == V_ELEMTYPE) return mkstr(env, sym_name(env, SELF, v->i));
    return NULL;
}

void JF(IEContent, disposeNative)(JNIEnv *env, jobject self) {}

jboolean JF(SearchManager, createIndexNative)(JNIEnv *env, jobject self, jstring a, jstring b, jstring table, jstring column)
{
    char *t = jstr(env, table), *c = jstr(env, column), *x = jstr(env, a), *y = jstr(env, b);
    char *k = malloc(strlen(t) + strlen(c) + strlen(x) + 8);
    sprintf(k, "s\x1f%s\x1f%s.%s", x, t, c);
    jlong v = value_new(V_STRING);
    O(v)->s = y;
    O(v)->slen = strlen(y);
    sm_put(&SELF->meta, k, v);
    free(k);
    free(t);
    free(c);
    free(x);
    return JNI_TRUE;
}

void JF(SearchManager, deleteNativeObject)(JNIEnv *env, jobject self) {}
