/*
 * Stand-in for KAFJNI-shared (see kaf.h): the handle table, small collections, JNI helpers,
 * the property name registry, book symbols, and saving and loading a book file.
 */
#include "kaf.h"
#include <stdio.h>
#include <errno.h>
#include <sys/stat.h>

Obj **objs;
jlong nobjs;
static jlong cobjs;

jlong onew(int type)
{
    if (nobjs + 1 >= cobjs) {
        cobjs = cobjs ? cobjs * 2 : 1024;
        objs = realloc(objs, cobjs * sizeof(Obj *));
    }
    Obj *o = calloc(1, sizeof(Obj));
    o->type = type;
    objs[++nobjs] = o;
    return nobjs;
}

Obj *O(jlong h)
{
    static Obj none;
    if (h <= 0 || h > nobjs) {
        memset(&none, 0, sizeof none);
        return &none;
    }
    return objs[h];
}

jlong hself(JNIEnv *env, jobject self)
{
    static jfieldID fid;
    if (!fid) {
        jclass c = (*env)->FindClass(env, "com/amazon/kaf/jni/adapters/JNIHandle");
        fid = (*env)->GetFieldID(env, c, "handle", "J");
    }
    return (*env)->GetLongField(env, self, fid);
}

void kv_put(KVs *m, jlong key, jlong val)
{
    for (int i = 0; i < m->n; i++)
        if (m->a[i].key == key) { m->a[i].val = val; return; }
    if (m->n == m->cap) {
        m->cap = m->cap ? m->cap * 2 : 8;
        m->a = realloc(m->a, m->cap * sizeof(KV));
    }
    m->a[m->n].key = key;
    m->a[m->n++].val = val;
}

jlong kv_get(KVs *m, jlong key)
{
    for (int i = 0; i < m->n; i++)
        if (m->a[i].key == key) return m->a[i].val;
    return 0;
}

void kv_del(KVs *m, jlong key)
{
    for (int i = 0; i < m->n; i++)
        if (m->a[i].key == key) {
            memmove(m->a + i, m->a + i + 1, (m->n - i - 1) * sizeof(KV));
            m->n--;
            return;
        }
}

void hs_insert(Hs *v, jlong h, jlong at)
{
    if (v->n == v->cap) {
        v->cap = v->cap ? v->cap * 2 : 8;
        v->a = realloc(v->a, v->cap * sizeof(jlong));
    }
    if (at < 0 || at > v->n) at = v->n;
    memmove(v->a + at + 1, v->a + at, (v->n - at) * sizeof(jlong));
    v->a[at] = h;
    v->n++;
}

void hs_add(Hs *v, jlong h) { hs_insert(v, h, -1); }

void hs_remove_at(Hs *v, jlong at)
{
    if (at < 0 || at >= v->n) return;
    memmove(v->a + at, v->a + at + 1, (v->n - at - 1) * sizeof(jlong));
    v->n--;
}

int hs_index(Hs *v, jlong h)
{
    for (int i = 0; i < v->n; i++)
        if (v->a[i] == h) return i;
    return -1;
}

void sm_put(SMap *m, const char *k, jlong v)
{
    for (int i = 0; i < m->n; i++)
        if (!strcmp(m->k[i], k)) { m->v[i] = v; return; }
    if (m->n == m->cap) {
        m->cap = m->cap ? m->cap * 2 : 8;
        m->k = realloc(m->k, m->cap * sizeof(char *));
        m->v = realloc(m->v, m->cap * sizeof(jlong));
    }
    m->k[m->n] = strdup(k);
    m->v[m->n++] = v;
}

jlong sm_get(SMap *m, const char *k)
{
    for (int i = 0; i < m->n; i++)
        if (!strcmp(m->k[i], k)) return m->v[i];
    return 0;
}

void sm_del(SMap *m, const char *k)
{
    for (int i = 0; i < m->n; i++)
        if (!strcmp(m->k[i], k)) {
            free(m->k[i]);
            memmove(m->k + i, m->k + i + 1, (m->n - i - 1) * sizeof(char *));
            memmove(m->v + i, m->v + i + 1, (m->n - i - 1) * sizeof(jlong));
            m->n--;
            return;
        }
}

/* Strings cross as standard UTF-8 (not the JVM's modified UTF-8), so text keeps characters
 * outside the basic plane. */
char *jstr(JNIEnv *env, jstring s)
{
    static jmethodID getBytes;
    if (!s) return strdup("");
    if (!getBytes)
        getBytes = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray b = (*env)->CallObjectMethod(env, s, getBytes, cs);
    int n;
    char *r = jbytes(env, b, &n);
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, cs);
    return r;
}

jstring mkstr(JNIEnv *env, const char *s)
{
    static jclass sc;
    static jmethodID init;
    if (!s) return NULL;
    if (!sc) {
        sc = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
        init = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
    }
    jbyteArray b = mkbytes(env, s, strlen(s));
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jstring r = (*env)->NewObject(env, sc, init, b, cs);
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, cs);
    return r;
}

jlongArray mklongs(JNIEnv *env, const jlong *a, int n)
{
    jlongArray r = (*env)->NewLongArray(env, n);
    if (n) (*env)->SetLongArrayRegion(env, r, 0, n, a);
    return r;
}

jlongArray mkkeys(JNIEnv *env, KVs *m)
{
    jlong *k = malloc((m->n + 1) * sizeof(jlong));
    for (int i = 0; i < m->n; i++) k[i] = m->a[i].key;
    jlongArray r = mklongs(env, k, m->n);
    free(k);
    return r;
}

jobjectArray mkstrs(JNIEnv *env, char **a, int n)
{
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray r = (*env)->NewObjectArray(env, n, sc, NULL);
    for (int i = 0; i < n; i++) {
        jstring s = mkstr(env, a[i]);
        (*env)->SetObjectArrayElement(env, r, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return r;
}

jbyteArray mkbytes(JNIEnv *env, const char *b, int n)
{
    jbyteArray r = (*env)->NewByteArray(env, n);
    if (n) (*env)->SetByteArrayRegion(env, r, 0, n, (const jbyte *) b);
    return r;
}

char *jbytes(JNIEnv *env, jbyteArray a, int *n)
{
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    char *b = malloc(*n + 1);
    if (*n) (*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *) b);
    b[*n] = 0;
    return b;
}

void throw_kaf(JNIEnv *env, const char *msg)
{
    jclass c = (*env)->FindClass(env, "com/amazon/kaf/error/KafException");
    if (c) (*env)->ThrowNew(env, c, msg);
}

/* ---- property names ---- */

static char **pnames;       /* schema string of each property id */
static char **pns, **plocal; /* namespace and local name of namespaced ids */
static jlong npnames, nkfx, cpnames;

static void padd(char *name, char *ns, char *local)
{
    if (npnames == cpnames) {
        cpnames = cpnames ? cpnames * 2 : 1024;
        pnames = realloc(pnames, cpnames * sizeof(char *));
        pns = realloc(pns, cpnames * sizeof(char *));
        plocal = realloc(plocal, cpnames * sizeof(char *));
    }
    pnames[npnames] = name;
    pns[npnames] = ns;
    plocal[npnames++] = local;
}

/* The ids of the schema properties are the ordinals of KfxProperty, read once from the enum. */
void props_init(JNIEnv *env)
{
    if (nkfx) return;
    jclass c = (*env)->FindClass(env, "com/amazon/kaf/kfx/KfxProperty");
    jmethodID values = (*env)->GetStaticMethodID(env, c, "values", "()[Lcom/amazon/kaf/kfx/KfxProperty;");
    jmethodID getValue = (*env)->GetMethodID(env, c, "getValue", "()Ljava/lang/String;");
    jobjectArray all = (*env)->CallStaticObjectMethod(env, c, values);
    jsize n = (*env)->GetArrayLength(env, all);
    for (jsize i = 0; i < n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, all, i);
        jstring s = (*env)->CallObjectMethod(env, p, getValue);
        padd(jstr(env, s), NULL, NULL);
        (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, p);
    }
    nkfx = n;
}

jlong prop_count(void) { return nkfx; }

jlong prop_id(JNIEnv *env, const char *name)
{
    props_init(env);
    for (jlong i = 0; i < npnames; i++)
        if (!strcmp(pnames[i], name)) return i;
    return -1;
}

const char *prop_name(JNIEnv *env, jlong id)
{
    props_init(env);
    return id >= 0 && id < npnames ? pnames[id] : NULL;
}

jlong prop_register(JNIEnv *env, const char *ns, const char *local, int create)
{
    props_init(env);
    for (jlong i = nkfx; i < npnames; i++)
        if (!strcmp(pns[i], ns) && !strcmp(plocal[i], local)) return i;
    if (!create) return -1;
    /* A name without a namespace (PropertyManager.getSymbol) is named by its local part alone. */
    char *full = malloc(strlen(ns) + strlen(local) + 2);
    sprintf(full, *ns ? "%s.%s" : "%s%s", ns, local);
    padd(full, strdup(ns), strdup(local));
    return npnames - 1;
}

int prop_is_namespaced(jlong id, const char **ns, const char **local)
{
    if (id < nkfx || id >= npnames) return 0;
    *ns = pns[id];
    *local = plocal[id];
    return 1;
}

/* ---- symbols ---- */

jlong sym_id(Obj *book, const char *name, int create)
{
    for (int i = 0; i < book->nsyms; i++)
        if (!strcmp(book->syms[i], name)) return LOCAL_BASE + i;
    if (!create) return 0;
    if (book->nsyms == book->csyms) {
        book->csyms = book->csyms ? book->csyms * 2 : 64;
        book->syms = realloc(book->syms, book->csyms * sizeof(char *));
    }
    book->syms[book->nsyms++] = strdup(name);
    return LOCAL_BASE + book->nsyms - 1;
}

const char *sym_name(JNIEnv *env, Obj *book, jlong id)
{
    if (id >= LOCAL_BASE) return id - LOCAL_BASE < book->nsyms ? book->syms[id - LOCAL_BASE] : NULL;
    return prop_name(env, id);
}

jlong entity_new(JNIEnv *env, jlong book, const char *elem, const char *prefix)
{
    Obj *b = O(book);
    jlong h = onew(T_ENTITY);
    Obj *o = O(h);
    char name[64];
    o->book = book;
    o->kind = (int) prop_id(env, elem);
    for (int n = b->nsyms;; n++) {
        snprintf(name, sizeof name, "%s%d", prefix, n);
        if (!sym_id(b, name, 0)) break;
    }
    o->id = sym_id(b, name, 1);
    hs_add(&b->aux, h);
    return h;
}

jlong book_find(Obj *book, jlong id, int type)
{
    for (int i = 0; i < book->aux.n; i++) {
        Obj *o = O(book->aux.a[i]);
        if (o->id == id && (!type || o->type == type)) return book->aux.a[i];
    }
    return 0;
}

jlong value_new(int vtype)
{
    jlong h = onew(T_VALUE);
    O(h)->kind = vtype;
    return h;
}

/* ---- saving and loading ---- */

#define MAGIC "KAFSTUB1"

static int saved(Obj *o)
{
    return o->type != T_NONE && o->type != T_STORAGE && o->type != T_MEMSTORE
        && o->type != T_ITER && o->type != T_SYNC;
}

static jlong *order;   /* file index -> handle */
static jlong *fidx;    /* handle -> file index + 1 */
static jlong norder;

static void visit(jlong h)
{
    if (h <= 0 || h > nobjs || fidx[h] || !saved(objs[h])) return;
    Obj *o = objs[h];
    if (o->type == T_BOOK && norder) return;
    fidx[h] = ++norder;
    order[norder - 1] = h;
    for (int i = 0; i < o->props.n; i++) visit(o->props.a[i].val);
    for (int i = 0; i < o->kids.n; i++) visit(o->kids.a[i]);
    for (int i = 0; i < o->aux.n; i++) visit(o->aux.a[i]);
    for (int i = 0; i < o->aux2.n; i++) visit(o->aux2.a[i]);
    for (int i = 0; i < o->meta.n; i++) visit(o->meta.v[i]);
    for (int i = 0; i < 4; i++) visit(o->ref[i]);
}

static void wl(FILE *f, jlong v) { fwrite(&v, sizeof v, 1, f); }
static void ws(FILE *f, const char *s, int n) { wl(f, n); fwrite(s, 1, n, f); }
static jlong wref(jlong h) { return h > 0 && h <= nobjs ? fidx[h] : 0; }
static void whs(FILE *f, Hs *v)
{
    wl(f, v->n);
    for (int i = 0; i < v->n; i++) wl(f, wref(v->a[i]));
}

static void mkdirs(const char *path)
{
    char *p = strdup(path);
    for (char *s = p + 1; *s; s++)
        if (*s == '/') { *s = 0; mkdir(p, 0777); *s = '/'; }
    free(p);
}

int book_save(JNIEnv *env, jlong book, const char *path)
{
    mkdirs(path);
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    order = calloc(nobjs + 1, sizeof(jlong));
    fidx = calloc(nobjs + 1, sizeof(jlong));
    norder = 0;
    visit(book);
    Obj *b = O(book);
    fwrite(MAGIC, 1, 8, f);
    wl(f, b->nsyms);
    for (int i = 0; i < b->nsyms; i++) ws(f, b->syms[i], strlen(b->syms[i]));
    wl(f, npnames - nkfx);
    for (jlong i = nkfx; i < npnames; i++) {
        wl(f, i);
        ws(f, pns[i], strlen(pns[i]));
        ws(f, plocal[i], strlen(plocal[i]));
    }
    wl(f, norder);
    for (jlong n = 0; n < norder; n++) {
        Obj *o = O(order[n]);
        wl(f, o->type); wl(f, o->kind); wl(f, o->sub); wl(f, o->id); wl(f, o->i);
        fwrite(&o->f, sizeof o->f, 1, f);
        ws(f, o->s ? o->s : "", o->s ? o->slen : 0);
        wl(f, o->s != NULL);
        wl(f, o->props.n);
        for (int i = 0; i < o->props.n; i++) { wl(f, o->props.a[i].key); wl(f, wref(o->props.a[i].val)); }
        whs(f, &o->kids); whs(f, &o->aux); whs(f, &o->aux2);
        wl(f, o->meta.n);
        for (int i = 0; i < o->meta.n; i++) { ws(f, o->meta.k[i], strlen(o->meta.k[i])); wl(f, wref(o->meta.v[i])); }
        for (int i = 0; i < 4; i++) wl(f, wref(o->ref[i]));
    }
    free(order);
    free(fidx);
    return fclose(f);
}

static jlong rl(FILE *f) { jlong v = 0; if (fread(&v, sizeof v, 1, f) != 1) v = 0; return v; }
static char *rs(FILE *f, int *n)
{
    jlong len = rl(f);
    char *s = malloc(len + 1);
    if (len && fread(s, 1, len, f) != (size_t) len) len = 0;
    s[len] = 0;
    if (n) *n = (int) len;
    return s;
}

static jlong maph(jlong base, jlong x) { return x ? base + x : 0; }

jlong book_load(JNIEnv *env, const char *path)
{
    FILE *f = fopen(path, "rb");
    char magic[8];
    if (!f) return 0;
    if (fread(magic, 1, 8, f) != 8 || memcmp(magic, MAGIC, 8)) { fclose(f); return 0; }
    props_init(env);
    jlong nsyms = rl(f);
    char **syms = malloc((nsyms + 1) * sizeof(char *));
    for (jlong i = 0; i < nsyms; i++) syms[i] = rs(f, NULL);
    /* Namespaced property ids of the file are mapped to this process's ids by name. */
    jlong nns = rl(f);
    jlong *from = malloc((nns + 1) * sizeof(jlong)), *to = malloc((nns + 1) * sizeof(jlong));
    for (jlong i = 0; i < nns; i++) {
        from[i] = rl(f);
        char *ns = rs(f, NULL), *local = rs(f, NULL);
        to[i] = prop_register(env, ns, local, 1);
        free(ns);
        free(local);
    }
    jlong n = rl(f);
    jlong base = nobjs;
    for (jlong k = 0; k < n; k++) onew(T_NONE);
#define MAPH(x) maph(base, x)
    for (jlong k = 0; k < n; k++) {
        Obj *o = O(base + 1 + k);
        o->type = (int) rl(f); o->kind = (int) rl(f); o->sub = (int) rl(f); o->id = rl(f); o->i = rl(f);
        if (fread(&o->f, sizeof o->f, 1, f) != 1) o->f = 0;
        o->s = rs(f, &o->slen);
        if (!rl(f)) { free(o->s); o->s = NULL; o->slen = 0; }
        jlong np = rl(f);
        for (jlong i = 0; i < np; i++) {
            jlong key = rl(f), val = rl(f);
            for (jlong j = 0; j < nns; j++) if (key == from[j]) { key = to[j]; break; }
            kv_put(&o->props, key, MAPH(val));
        }
        Hs *lists[3] = { &o->kids, &o->aux, &o->aux2 };
        for (int l = 0; l < 3; l++) {
            jlong m = rl(f);
            for (jlong i = 0; i < m; i++) hs_add(lists[l], MAPH(rl(f)));
        }
        jlong nm = rl(f);
        for (jlong i = 0; i < nm; i++) {
            char *key = rs(f, NULL);
            sm_put(&o->meta, key, MAPH(rl(f)));
            free(key);
        }
        for (int i = 0; i < 4; i++) o->ref[i] = MAPH(rl(f));
        o->book = base + 1;
    }
#undef MAPH
    fclose(f);
    free(from);
    free(to);
    Obj *b = O(base + 1);
    b->syms = syms;
    b->nsyms = b->csyms = (int) nsyms;
    return base + 1;
}

/* Opens the book saved at path, or a new empty book if there is none. */
jlong book_open(JNIEnv *env, const char *path)
{
    jlong h = book_load(env, path);
    if (!h) {
        h = onew(T_BOOK);
        O(h)->book = h;
    }
    free(O(h)->s);
    O(h)->s = strdup(path);
    O(h)->slen = strlen(path);
    return h;
}
