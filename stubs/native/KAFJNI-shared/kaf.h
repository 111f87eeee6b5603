/*
 * Stand-in for the native book store library KAFJNI-shared (the library behind
 * com.amazon.kaf.jni.adapters). It is not the product's library: it is a small in-memory object
 * store keyed by handles, with just what the Java adapters call. A book is saved to one file
 * (the storage's book.kdf, or the .yj path it was opened or archived under) in a format of this
 * stand-in's own, and loaded back from it by a later process.
 */
#ifndef KAF_STUB_H
#define KAF_STUB_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Object types. */
enum {
    T_NONE, T_BOOK, T_STORAGE, T_MEMSTORE, T_VALUE, T_PLIST, T_CPLIST, T_COND, T_PNAME,
    T_ENTITY, T_PARA, T_INLINE, T_STYLEEVENT, T_OFFSET, T_POSITION, T_ITER, T_NAVPROV,
    T_INTERACTIVE, T_SYNC
};

/* Container kinds (Obj.sub of container entities). */
enum { K_PLAIN, K_TEXT, K_IMAGE, K_LIST, K_LISTITEM, K_CAPTION, K_KVG };

/* Paragraph kinds, as StyleEnums.TextBlockKind. */
enum { P_TEXT = 0, P_TEXT_BLOCK = 1, P_EMBEDDED = 2 };

/* Value types, as StyleEnums.ValueType. */
#define V_UNSET 1
#define V_STRING 2
#define V_ELEMTYPE 5
#define V_BOOL 6
#define V_DOCSYMBOL 7
#define V_FLOAT 256
#define V_INT 1024
#define V_LIST 2048
#define V_PROPLIST 2049
#define V_CONDITION 2050
#define V_BLOB 2052
#define V_COREPROPLIST 2053

/* Book-local symbol ids start here, above the property ids. */
#define LOCAL_BASE 0x100000

typedef struct { jlong key, val; } KV;
typedef struct { KV *a; int n, cap; } KVs;
typedef struct { jlong *a; int n, cap; } Hs;
typedef struct { char **k; jlong *v; int n, cap; } SMap;

typedef struct Obj {
    int type;       /* T_* */
    int kind;       /* element type (property id) of entities; value type of values */
    int sub;        /* container kind, paragraph kind, navigation type ... */
    jlong id;       /* symbol id of book entities */
    jlong book;     /* owning book */
    jlong i;        /* integer payload */
    double f;       /* float payload */
    char *s; int slen;  /* string or bytes */
    KVs props;      /* property id (or slot) -> value handle */
    Hs kids;        /* ordered child handles */
    Hs aux;         /* second ordered list (style events, page templates, book entities ...) */
    Hs aux2;        /* third ordered list (book navigation containers ...) */
    SMap meta;      /* string key -> value handle */
    jlong ref[4];   /* other handles */
    jobject jref;   /* a Java object kept for the caller (container bounds) */
    char **syms; int nsyms, csyms;  /* book symbol table */
    int flags;
} Obj;

/* Book ref slots. */
#define B_STORAGE 0
#define B_IECONTENT 1
#define B_SEARCH 2

extern Obj **objs;
extern jlong nobjs;

jlong onew(int type);
Obj *O(jlong h);
jlong hself(JNIEnv *env, jobject self);
#define SELF O(hself(env, self))

void kv_put(KVs *m, jlong key, jlong val);
jlong kv_get(KVs *m, jlong key);
void kv_del(KVs *m, jlong key);
void hs_add(Hs *v, jlong h);
void hs_insert(Hs *v, jlong h, jlong at);
void hs_remove_at(Hs *v, jlong at);
int hs_index(Hs *v, jlong h);
void sm_put(SMap *m, const char *k, jlong v);
jlong sm_get(SMap *m, const char *k);
void sm_del(SMap *m, const char *k);

char *jstr(JNIEnv *env, jstring s);
jstring mkstr(JNIEnv *env, const char *s);
jlongArray mklongs(JNIEnv *env, const jlong *a, int n);
jlongArray mkkeys(JNIEnv *env, KVs *m);
jobjectArray mkstrs(JNIEnv *env, char **a, int n);
jbyteArray mkbytes(JNIEnv *env, const char *b, int n);
char *jbytes(JNIEnv *env, jbyteArray a, int *n);
void throw_kaf(JNIEnv *env, const char *msg);

/* Property names: ids below the namespaced base are KfxProperty ordinals. */
void props_init(JNIEnv *env);
jlong prop_id(JNIEnv *env, const char *name);
const char *prop_name(JNIEnv *env, jlong id);
jlong prop_register(JNIEnv *env, const char *ns, const char *local, int create);
int prop_is_namespaced(jlong id, const char **ns, const char **local);
jlong prop_count(void);

/* Symbols of a book. */
jlong sym_id(Obj *book, const char *name, int create);
const char *sym_name(JNIEnv *env, Obj *book, jlong id);

/* Book entities. */
jlong entity_new(JNIEnv *env, jlong book, const char *elem, const char *prefix);
jlong book_find(Obj *book, jlong id, int type);
jlong value_new(int vtype);

/* Saving and loading. */
int book_save(JNIEnv *env, jlong book, const char *path);
jlong book_load(JNIEnv *env, const char *path);
jlong book_open(JNIEnv *env, const char *path);

#define JF(cls, name) JNIEXPORT JNICALL Java_com_amazon_kaf_jni_adapters_##cls##_##name

#endif
