/*
 * Checks a set of entity values, and optionally relationship values, against an ER document's
 * entity and relationship definitions, collecting errors into a caller-supplied list. The public
 * entry points wrap Ion values or typed values into EntityValue objects and pass them to
 * validateDocumentCore. That method resolves each entity's schema type, key and index and checks
 * the type against the document's entity refs. It then either infers relationships by joining
 * left-end keys against right-end keys or checks the supplied relationships, and finally calls
 * checkCardinalities, which counts entities per type and relationships per entity end and ends
 * with the optional UserValidator. Every check follows one pattern: a null error list makes the
 * first failure return false, otherwise errors are appended and validation stops as soon as the
 * list reaches limit.
 */
package com.amazon.S.transform;

import com.amazon.schema.Cardinality;
import com.amazon.schema.ERDocument;
import com.amazon.schema.KeyDefinition;
import com.amazon.schema.Path3;
import com.amazon.schema.Reference;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.Relationship;
import com.amazon.schema.RelationshipEnd;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validates a data document against an ERDocument definition.
 *
 */
public class ERDocumentValidator {
   /**
    * When true, each failed check, each inferred relationship and the per-type entity counts are
    * printed to standard output; being static, it affects every instance at once.
    */
   public static boolean debug = false;
   /**
    * Shared instance with no user validator, so validation through it runs only the built-in
    * checks.
    */
   private static final ERDocumentValidator defaultInstance = new ERDocumentValidator(null);

   public static ERDocumentValidator getDefault() {
      return defaultInstance;
   }

   /**
    * Each call builds a new validator whose checkCardinalities step ends by calling the given
    * UserValidator after the built-in checks.
    */
   public static ERDocumentValidator forValidator(final UserValidator validator) {
      return new ERDocumentValidator(validator);
   }

   /**
    * One entity under validation, identified by any mix of Ion value, raw object, primary key and
    * position; source links a resolved copy back to the object the caller passed in, which
    * EntityError uses to report resolvedEntity.
    */
   public static class EntityValue {
      public final TypeReference entityType;
      public final IonValue value;
      public final Object rawValue;
      public final List<IonValue> primaryKey;
      public final Integer index;
      public final EntityValue source;
      public EntityValue(final SchemaType type) {
         this(new TypeReference(type), null, null, null, null, null);
      }
      public EntityValue(final TypeReference entityType) {
         this(entityType, null, null, null, null, null);
      }
      public EntityValue(final SchemaType type, final IonValue value) {
         this(new TypeReference(type), value, null, null, null, null);
      }
      public EntityValue(final TypeReference entityType, final IonValue value) {
         this(entityType, value, null, null, null, null);
      }
      public EntityValue(final IonValue value) {
         this(null, value, null, null, null, null);
      }
      /**
       * Takes both the type and the Ion value from the TypedValue, so no annotation lookup is
       * needed later.
       */
      public EntityValue(final TypedValue typedValue) {
         this(new TypeReference(typedValue.type), typedValue.value, null, null, null, null);
      }
      public EntityValue(final SchemaType type, final Object rawValue) {
         this(new TypeReference(type), null, rawValue, null, null, null);
      }
      public EntityValue(final TypeReference entityType, final Object rawValue) {
         this(entityType, null, rawValue, null, null, null);
      }
      public EntityValue(final SchemaType type, final List<IonValue> primaryKey) {
         this(new TypeReference(type), null, null, primaryKey, null, null);
      }
      public EntityValue(final TypeReference entityType, final List<IonValue> primaryKey) {
         this(entityType, null, null, primaryKey, null, null);
      }
      public EntityValue(final SchemaType type, final int index) {
         this(new TypeReference(type), null, null, null, Integer.valueOf(index), null);
      }
      public EntityValue(final TypeReference entityType, final int index) {
         this(entityType, null, null, null, Integer.valueOf(index), null);
      }
      /**
       * Full constructor; every other constructor delegates here, leaving the fields it does not
       * take as null.
       */
      public EntityValue(final TypeReference entityType, final IonValue value, final Object rawValue,
            final List<IonValue> primaryKey, final Integer index, final EntityValue source) {
         this.entityType = entityType;
         this.value = value;
         this.rawValue = rawValue;
         this.primaryKey = primaryKey;
         this.index = index;
         this.source = source;
      }
      @Override
      public String toString() {
         final StringBuilder sb = new StringBuilder();
         sb.append("entity ");
         // Only one identifying part is printed, in priority order primary key, then Ion value,
         // then raw value, each abbreviated to 50 characters.
         if (primaryKey != null) {
            sb.append("with pk " + primaryKey + " ");
         } else if (value != null) {
            sb.append(Values.abbreviateWithSuffix(value, 50, "...") + " ");
         } else if (rawValue != null) {
            sb.append(Values.abbreviateWithSuffix(rawValue, 50, "...") + " ");
         }
         if (index != null) {
            sb.append("at index " + index + " ");
         }
         if (entityType != null) {
            // Drops the first eleven characters of the type reference's string form before
            // printing it.
            sb.append("of type " + entityType.toString().substring(11));
         }
         return sb.toString();
      }
      /**
       * Reference identity of the Ion value or raw object decides a match first, regardless of
       * type; otherwise the types must agree (both null or equal), and then equal primary keys or
       * equal indexes decide. Example: same type, keys [1] and [1], indexes 0 and 5 gives true
       * through the key; same type with only differing indexes gives false.
       */
      public boolean isSameEntity(final EntityValue other) {
         final EntityValue self = this;
         if (self == other) {
            return true;
         }
         if (self.value != null && self.value == other.value) {
            return true;
         }
         if (self.rawValue != null && self.rawValue == other.rawValue) {
            return true;
         }
         // From here on, a type present on exactly one side never matches, even if keys or indexes
         // are equal.
         if (self.entityType == null && other.entityType != null) {
            return false;
         }
         if (self.entityType != null && other.entityType == null) {
            return false;
         }
         if (self.entityType != null && other.entityType != null
               && !self.entityType.equals(other.entityType)) {
            return false;
         }
         if (self.primaryKey != null && other.primaryKey != null && self.primaryKey.equals(other.primaryKey)) {
            return true;
         }
         if (self.index != null && other.index != null && self.index.equals(other.index)) {
            return true;
         }
         // Equal types alone are not enough; without a shared key or index the two are treated as
         // different entities.
         return false;
      }
   }

   /**
    * One relationship instance between two entities, named either by a relationship type or by a
    * label that findRelationshipType matches against the document's relationship names; parent
    * points to the caller's own record when this instance holds resolved entities.
    */
   public static class RelationshipInfo {
      public final RelationshipReference relationshipType;
      public final String label;
      public final EntityValue left;
      public final EntityValue right;
      public final RelationshipInfo parent;
      public RelationshipInfo(final Relationship relationship, final EntityValue left, final EntityValue right) {
         this(new RelationshipReference(relationship), left, right, null);
      }
      public RelationshipInfo(final RelationshipReference relationshipType, final EntityValue left,
            final EntityValue right) {
         this.relationshipType = relationshipType;
         this.label = null;
         this.left = left;
         this.right = right;
         this.parent = null;
      }
      /**
       * Label-only form: relationshipType stays null, so findRelationshipType falls through to
       * matching the label and end types.
       */
      public RelationshipInfo(final String label, final EntityValue left, final EntityValue right) {
         this.relationshipType = null;
         this.label = label;
         this.left = left;
         this.right = right;
         this.parent = null;
      }
      /**
       * Used during validation to wrap resolved entities while keeping the caller's record as
       * parent, which RelationshipError then reports as rootRelationship.
       */
      public RelationshipInfo(final RelationshipReference relationshipType, final EntityValue left,
            final EntityValue right, final RelationshipInfo parent) {
         this.relationshipType = relationshipType;
         this.label = null;
         this.left = left;
         this.right = right;
         this.parent = parent;
      }
      @Override
      public String toString() {
         final StringBuilder sb = new StringBuilder();
         sb.append("relationship ");
         if (relationshipType != null) {
            // Drops the first nineteen characters of the relationship reference's string form.
            sb.append(relationshipType.toString().substring(19) + " ");
         }
         if (label != null) {
            sb.append("label " + label + " ");
         }
         sb.append(left + " ");
         sb.append("<-> ");
         sb.append(right);
         return sb.toString();
      }
   }

   /**
    * Base error carrying only a message; used directly when the user validator fails without
    * adding errors of its own.
    */
   public static class ValidationError {
      public final String message;
      public ValidationError(final String message) {
         this.message = message;
      }
   }

   /**
    * Has two shapes: count errors from the cardinality check (entity null, count and limit set)
    * and per-entity errors (count and limit left at zero).
    */
   public static class EntityError extends ValidationError {
      public final EntityValue entity;
      public final EntityValue resolvedEntity;
      public final SchemaType targetType;
      public final int count;
      public final int limit;
      public EntityError(final String message, final SchemaType targetType, final int count, final int limit) {
         super(message);
         this.entity = null;
         this.resolvedEntity = null;
         this.targetType = targetType;
         this.count = count;
         this.limit = limit;
      }
      public EntityError(final String message, final EntityValue entity, final SchemaType targetType) {
         super(message);
         this.entity = entity;
         // resolvedEntity prefers source, so callers get back the object they passed in rather
         // than the internal resolved copy.
         if (entity == null) {
            this.resolvedEntity = null;
         } else if (entity.source != null) {
            this.resolvedEntity = entity.source;
         } else {
            this.resolvedEntity = entity;
         }
         this.targetType = targetType;
         this.count = 0;
         this.limit = 0;
      }
      @Override
      public String toString() {
         // Drops the first six characters of the type's string form; a null target type prints as
         // null.
         final String typeName = targetType != null ? targetType.toString().substring(6) : null;
         // The format follows the constructor used: entity errors print the entity, count errors
         // print count against limit.
         if (entity != null) {
            return message + " entity: " + entity + " target type: " + typeName;
         } else {
            return message + " type: " + typeName + " count: " + count + " limit: " + limit;
         }
      }
   }

   /**
    * Relationship-level error; relationshipInfo is null for per-entity cardinality failures, where
    * entity and side name the offending end instead.
    */
   public static class RelationshipError extends ValidationError {
      public final RelationshipInfo relationshipInfo;
      public final RelationshipInfo rootRelationship;
      public final EntityValue entity;
      public final Relationship relationshipType;
      public final String side;
      public final RelationshipEnd relationshipEnd;
      public RelationshipError(final String message, final RelationshipInfo relationshipInfo,
            final EntityValue entity, final Relationship relationshipType, final String side,
            final RelationshipEnd relationshipEnd) {
         super(message);
         this.relationshipInfo = relationshipInfo;
         // rootRelationship prefers the parent, so a resolved copy reports the record the caller
         // supplied.
         if (relationshipInfo == null) {
            this.rootRelationship = null;
         } else if (relationshipInfo.parent != null) {
            this.rootRelationship = relationshipInfo.parent;
         } else {
            this.rootRelationship = relationshipInfo;
         }
         this.entity = entity;
         this.relationshipType = relationshipType;
         this.side = side;
         this.relationshipEnd = relationshipEnd;
      }
      @Override
      public String toString() {
         return message + " relationship: " + relationshipType.toString().substring(14) + " entity: " + entity
               + " side: " + side;
      }
   }

   /**
    * Called last with the resolved entity list and the final relationship list; returning false
    * marks the document invalid, and if it added no errors a generic ValidationError is appended
    * for it.
    */
   public static interface UserValidator {
      public boolean validate(ERDocument document, List<EntityValue> entityValues,
            List<RelationshipInfo> relationships, List<ValidationError> errors, int limit);
   }

   /**
    * Null for the default instance, in which case the user step is skipped entirely.
    */
   private final UserValidator userValidator;

   // ///////////////////////////////////////////////////////////////////////////
   // //////////////////////// entity data argument variants ////////////////////
   // ///////////////////////////////////////////////////////////////////////////

   public boolean validateEntities(final Reference erDocument, final List<IonValue> entityValues,
         final List<ValidationError> errors, final int limit) {
      // Resolves the reference to its document, then delegates to the document overload.
      return validateEntities(erDocument.resolveDocument(), entityValues, errors, limit);
   }

   /**
    * Each Ion value is wrapped without a type, so types must come from the value's annotations;
    * passing null relationships makes validation infer relationships from keys.
    */
   public boolean validateEntities(final ERDocument erDocument, final List<IonValue> entityValues,
         final List<ValidationError> errors, final int limit) {
      final List<EntityValue> list = new ArrayList<>();
      for (final IonValue entityValue : entityValues) {
         list.add(new EntityValue(entityValue));
      }
      return validateDocument(erDocument, list, null, errors, limit);
   }

   public boolean validateEntityTypes(final Reference erDocument, final List<TypedValue> keys,
         final List<ValidationError> errors, final int limit) {
      return validateEntityTypes(erDocument.resolveDocument(), keys, errors, limit);
   }

   /**
    * Each TypedValue supplies both type and value, so entity types never depend on annotations
    * here.
    */
   public boolean validateEntityTypes(final ERDocument erDocument, final List<TypedValue> keys,
         final List<ValidationError> errors, final int limit) {
      final List<EntityValue> list = new ArrayList<>();
      for (final TypedValue key : keys) {
         list.add(new EntityValue(key));
      }
      return validateDocument(erDocument, list, null, errors, limit);
   }

   // ///////////////////////////////////////////////////////////////////////////
   // ///////////////////////////// main call ///////////////////////////////////
   // ///////////////////////////////////////////////////////////////////////////

   public boolean validateDocument(final Reference erDocumentRef, final List<EntityValue> entityValues,
         final List<RelationshipInfo> relationshipValues, final List<ValidationError> errors, final int limit) {
      return validateDocument(erDocumentRef.resolveDocument(), entityValues, relationshipValues, errors, limit);
   }

   /**
    * Validation always runs on the result of erDocument.resolve(), not on the document object
    * passed in.
    */
   public boolean validateDocument(final ERDocument erDocument, final List<EntityValue> entityValues,
         final List<RelationshipInfo> relationshipValues, final List<ValidationError> errors, final int limit) {
      return validateDocumentCore(erDocument.resolve(), entityValues, relationshipValues, errors, limit);
   }

   /**
    * Runs in four phases: build the entity list from relationship ends if needed, resolve and
    * check every entity, infer or check relationships, then checkCardinalities. entityValues is
    * reassigned in the first phase, so it is not final.
    */
   private boolean validateDocumentCore(final ERDocument erDocument, List<EntityValue> entityValues,
         final List<RelationshipInfo> relationshipValues, final List<ValidationError> errors, final int limit) {
      ReferenceDirectory directory = erDocument.getDirectory();
      if (directory == null) {
         directory = erDocument.getDirectory();
      }
      // The primary flag switches off the entity-membership check below; the secondary flag
      // switches off the relationship-membership check.
      final boolean closed = erDocument.isPrimary();
      final boolean subset = erDocument.isSecondary();
      // create set of relationships in document
      Set<Relationship> qualifiedRelationships = null;
      // Built only when the document is not secondary and read only under the same condition, so
      // the null value is never used.
      if (!subset) {
         qualifiedRelationships = new HashSet<>();
         for (final RelationshipReference ref : Values.nonNullList(erDocument.getAttributeRefs())) {
            qualifiedRelationships.add(ref.resolve());
         }
      }
      boolean valid = true;
      // At least one list is required. With only relationships, entities are collected from both
      // ends of each relationship and deduplicated with isSameEntity, which scans the whole list
      // for each end.
      if (entityValues == null && relationshipValues == null) {
         throw new IllegalArgumentException("entityValues and relationshipValues are both null");
      } else if (entityValues == null) {
         entityValues = new ArrayList<>();
         for (final RelationshipInfo rel : relationshipValues) {
            // Pass 0 takes the left end and pass 1 the right end.
            for (int i = 0; i < 2; ++i) {
               EntityValue entityValue;
               if (i == 0) {
                  entityValue = rel.left;
               } else {
                  entityValue = rel.right;
               }
               boolean found = false;
               for (final EntityValue other : entityValues) {
                  if (other.isSameEntity(entityValue)) {
                     found = true;
                     break;
                  }
               }
               if (!found) {
                  entityValues.add(entityValue);
               }
            }
         }
      }
      // If any entity carries an index, every entity keeps the caller's index, even a null one;
      // otherwise each gets its list position. Example: three entities without indexes get 0, 1
      // and 2.
      boolean values = false;
      for (final EntityValue entityValue : entityValues) {
         if (entityValue.index != null) {
            values = true;
            break;
         }
      }
      // entityInfoList keeps resolved entities in input order; entityLookup maps each caller
      // object to its resolved copy and reverseEntityLookup maps back. EntityValue does not
      // override equals or hashCode, so both maps match by identity.
      final List<EntityValue> entityInfoList = new ArrayList<>();
      final Map<EntityValue, EntityValue> entityLookup = new HashMap<>();
      final Map<EntityValue, EntityValue> reverseEntityLookup = new HashMap<>();
      int indexValue = 0;
      for (final EntityValue pair : entityValues) {
         // Set whenever anything was derived, so a new EntityValue is built; otherwise the
         // caller's object is stored as is.
         boolean changed = false;
         IonValue value = pair.value;
         final Object rawValue = pair.rawValue;
         SchemaType resolvedtype = null;
         // The type's own resolved ref is tried first, then its name is looked up in the
         // document's directory.
         if (pair.entityType != null) {
            if (resolvedtype == null) {
               resolvedtype = pair.entityType.getRef();
            }
            if (resolvedtype == null) {
               resolvedtype = new TypeReference(directory, pair.entityType.getName()).resolveRef();
               changed = true;
            }
         }
         // Each string from value.w() is tried as a versioned type name; the first that resolves
         // wins and failures are skipped.
         if (resolvedtype == null && value != null) {
            // try resolving type annotation
            final String[] annotations = value.w();
            for (final String annotation : annotations) {
               try {
                  resolvedtype = new TypeReference(directory, new VersionedName(annotation)).resolveRef();
                  changed = true;
                  break;
               } catch (final Exception e) {
                  // continue
               }
            }
         }
         List<IonValue> keyValue = pair.primaryKey;
         // A key is derived from the value only when the caller gave none; resolveKey returns null
         // if any key path is missing, so the key stays null.
         if (resolvedtype != null && keyValue == null && value != null) {
            keyValue = resolveKey(resolvedtype.getKeyDefinition(), value);
            if (keyValue != null) {
               changed = true;
            }
         }
         Integer entityIndex = pair.index;
         // With no caller indexes, the running position replaces any index, and the entity always
         // counts as changed.
         if (!values) {
            entityIndex = indexValue;
            changed = true;
         }
         // An unresolvable type is not collected as an error: it throws even when an error list
         // was given.
         if (resolvedtype == null) {
            final EntityValue entityValue = new EntityValue(null, value, rawValue, keyValue, entityIndex, pair);
            throw new IllegalArgumentException("Cannot determine type for " + entityValue);
         }
         boolean found = false;
         // Membership needs only one assignable entity ref, but the revision check runs against
         // every ref.
         for (final Cardinality erEntity : Values.nonNullList(erDocument.getEntityRefs())) {
            final SchemaType entityType = erEntity.getKind().resolveRef();
            if (!closed && !found && isAssignableTo(resolvedtype, entityType)) {
               found = true;
            }
            // Example: a value of Foo 1.2 against a ref to Foo 1.3 is reported here, while Foo 1.4
            // is assignable and passes.
            if (isEarlierRevision(resolvedtype, entityType)) {
               if (debug) {
                  System.out.println(pair + " is of earlier revision than " + entityType);
               }
               // A null error list turns the first failure into an immediate false return.
               if (errors == null) {
                  return false;
               }
               errors.add(new EntityError("Entity is earlier revision of expected type", pair, entityType));
               // Stops once the list holds limit errors; with limit 1 the first error ends
               // validation, and errors already in the list count toward the limit.
               if (errors.size() >= limit) {
                  return false;
               }
               valid = false;
            }
         }
         if (!closed && !found) {
            if (debug) {
               System.out.println(pair + " is of Type not in closed ERDocument");
            }
            if (errors == null) {
               return false;
            }
            errors.add(new EntityError("Entity value is of Type not in closed ERDocument", pair, null));
            if (errors.size() >= limit) {
               return false;
            }
            valid = false;
         }
         // The caller's object is the lookup key in both cases, so later relationship checks can
         // find the resolved form of an entity they reference.
         if (changed) {
            final EntityValue resolved = new EntityValue(new TypeReference(resolvedtype), value, rawValue, keyValue,
                  entityIndex, pair);
            entityInfoList.add(resolved);
            entityLookup.put(pair, resolved);
            reverseEntityLookup.put(resolved, pair);
         } else {
            entityInfoList.add(pair);
            entityLookup.put(pair, pair);
            reverseEntityLookup.put(pair, pair);
         }
         ++indexValue;
      }
      // create quick lookup table of type->entities
      final Map<SchemaType, List<EntityValue>> entityMap = new HashMap<>();
      for (final EntityValue entityValue : entityInfoList) {
         final SchemaType resolvedtype = entityValue.entityType.resolveRef();
         List<EntityValue> list = entityMap.get(resolvedtype);
         if (list == null) {
            list = new ArrayList<>();
            entityMap.put(resolvedtype, list);
         }
         list.add(entityValue);
      }
      if (debug) {
         for (final SchemaType type : entityMap.keySet()) {
            System.out.println("type " + type.getVersionedName() + " -> " + entityMap.get(type).size());
         }
      }
      // Holds relationships expressed in resolved entities, the same objects stored in entityMap,
      // which checkCardinalities relies on when counting by identity.
      final List<RelationshipInfo> finalRelationships = new ArrayList<>();
      // Inference is a hash join per document relationship: right-end entities are indexed by
      // their right key, then each left-end entity's left key is looked up. Example: a left key
      // [42] matching two right entities yields two relationships.
      if (relationshipValues == null) {
         if (debug) {
            System.out.println("looking for relationships");
         }
         // for each relationship
         for (final RelationshipReference ref : Values.nonNullList(erDocument.getAttributeRefs())) {
            final Relationship reltype = ref.resolve();
            final RelationshipEnd leftEnd = reltype.getLeft();
            final RelationshipEnd rightEnd = reltype.getRight();
            final SchemaType leftType = leftEnd.getType().resolveRef();
            final SchemaType rightType = rightEnd.getType().resolveRef();
            KeyDefinition leftKey = leftEnd.getKey();
            if (leftKey == null) {
               leftKey = leftType.findKeyDefinition(leftEnd.getKeyName());
            }
            // A relationship with no key definition on an end, neither inline nor found by key
            // name, infers nothing.
            if (leftKey == null) {
               continue;
            }
            KeyDefinition rightKey = rightEnd.getKey();
            if (rightKey == null) {
               rightKey = rightType.findKeyDefinition(rightEnd.getKeyName());
            }
            if (rightKey == null) {
               continue;
            }
            // find the key properties that match/unify
            final Map<List<IonValue>, List<EntityValue>> pkEntities = new HashMap<>();
            for (final SchemaType type : entityMap.keySet()) {
               if (!isAssignableTo(type, rightType)) {
                  continue;
               }
               final List<EntityValue> entities = entityMap.get(type);
               if (entities == null) {
                  continue;
               }
               for (final EntityValue entity : entities) {
                  // Entities given only as raw objects, keys or indexes have no Ion value to read
                  // keys from and are skipped.
                  if (entity.value == null) {
                     continue;
                  }
                  final List<IonValue> pk2 = resolveKey(rightKey, entity.value);
                  if (pk2 == null) {
                     continue;
                  }
                  // The map matches keys through List.equals, so matching depends on the element
                  // values' own equals and hashCode.
                  List<EntityValue> pkMapList = pkEntities.get(pk2);
                  if (pkMapList == null) {
                     pkMapList = new ArrayList<>();
                     pkEntities.put(pk2, pkMapList);
                  }
                  pkMapList.add(entity);
               }
            }
            for (final SchemaType type : entityMap.keySet()) {
               if (!isAssignableTo(type, leftType)) {
                  continue;
               }
               final List<EntityValue> entities = entityMap.get(type);
               if (entities == null) {
                  continue;
               }
               for (final EntityValue entity : entities) {
                  if (entity.value == null) {
                     continue;
                  }
                  final List<IonValue> pk1 = resolveKey(leftKey, entity.value);
                  if (pk1 == null) {
                     continue;
                  }
                  final List<EntityValue> pkMapList = pkEntities.get(pk1);
                  if (pkMapList == null) {
                     continue;
                  }
                  for (final EntityValue pkMapEntity : pkMapList) {
                     // info2 expresses the pair in the caller's original objects and becomes the
                     // parent, so errors can report what the caller passed in.
                     final RelationshipInfo info2 = new RelationshipInfo(new RelationshipReference(reltype),
                           reverseEntityLookup.get(entity), reverseEntityLookup.get(pkMapEntity), null);
                     final RelationshipInfo info = new RelationshipInfo(new RelationshipReference(reltype), entity,
                           pkMapEntity, info2);
                     finalRelationships.add(info);
                     if (debug) {
                        System.out.println("found relationship " + info);
                     }
                  }
               }
            }
         }
      } else {
         if (debug) {
            System.out.println("have relationships");
         }
         // validate relationshipValues
         for (final RelationshipInfo rel : relationshipValues) {
            // Labelled relationships pass without checks when the document defines no
            // relationships.
            if (rel.label != null && Values.nonNullList(erDocument.getAttributeRefs()).isEmpty()) {
               // automatically pass if not validating relationships
               continue;
            }
            boolean get = false;
            // Resolves by type reference or by label; a label that matches nothing yields null,
            // which is reported when the document is not secondary and then skipped.
            final Relationship relationship = findRelationshipType(directory, rel,
                  erDocument.getAttributeRefs());
            if (!subset && !qualifiedRelationships.contains(relationship)) {
               if (debug) {
                  System.out.println(rel + " is of Relationship not in closed ERDocument");
               }
               if (errors == null) {
                  return false;
               }
               errors.add(new RelationshipError("Relationship value is of Relationship not in closed ERDocument",
                     rel, null, relationship, null, null));
               if (errors.size() >= limit) {
                  return false;
               }
               valid = false;
            }
            if (relationship == null) {
               continue;
            }
            final RelationshipEnd leftEnd = relationship.getLeft();
            final RelationshipEnd rightEnd = relationship.getRight();
            final SchemaType leftType = leftEnd.getType().resolveRef();
            final SchemaType rightType = rightEnd.getType().resolveRef();
            // find left value in lookup/entity list
            EntityValue leftEntityValue = entityLookup.get(rel.left);
            while (leftEntityValue == null) {
               boolean found = false;
               for (final EntityValue other : entityInfoList) {
                  if (other.isSameEntity(rel.left)) {
                     found = true;
                     leftEntityValue = other;
                     break;
                  }
               }
               if (found) {
                  break;
               }
               break;
            }
            // When the resolved entity differs from the one the caller gave, a new
            // RelationshipInfo is built below with the caller's record as parent.
            if (leftEntityValue != rel.left) {
               get = true;
            }
            // Checked only when assertions are enabled.
            assert (entityInfoList.contains(leftEntityValue));
            // find right value in lookup/entity list
            EntityValue rightEntityValue = entityLookup.get(rel.right);
            while (rightEntityValue == null) {
               boolean found = false;
               for (final EntityValue other : entityInfoList) {
                  if (other.isSameEntity(rel.right)) {
                     found = true;
                     rightEntityValue = other;
                     break;
                  }
               }
               if (found) {
                  break;
               }
               break;
            }
            if (rightEntityValue != rel.right) {
               get = true;
            }
            assert (entityInfoList.contains(rightEntityValue));
            final SchemaType leftResolvedType = leftEntityValue.entityType.resolveRef();
            // The entity's own resolved type must be assignable to the relationship's declared end
            // type.
            boolean matched = isAssignableTo(leftResolvedType, leftType);
            if (!matched) {
               if (debug) {
                  System.out.println("value type " + leftResolvedType.getVersionedName()
                        + " does not match Relationship left type " + leftType.getVersionedName());
               }
               if (errors == null) {
                  return false;
               }
               errors.add(new RelationshipError("RelationshipInfo refers to left entity of incompatible Type", rel,
                     leftEntityValue, relationship, "left", leftEnd));
               if (errors.size() >= limit) {
                  return false;
               }
               valid = false;
            }
            final SchemaType rightResolvedType = rightEntityValue.entityType.resolveRef();
            matched = isAssignableTo(rightResolvedType, rightType);
            if (!matched) {
               if (debug) {
                  System.out.println("value type " + rightResolvedType.getVersionedName()
                        + " does not match Relationship right type " + rightType.getVersionedName());
               }
               if (errors == null) {
                  return false;
               }
               errors.add(new RelationshipError("RelationshipInfo refers to right entity of incompatible Type", rel,
                     rightEntityValue, relationship, "right", rightEnd));
               if (errors.size() >= limit) {
                  return false;
               }
               valid = false;
            }
            // Either way the stored relationship holds entities from entityInfoList, so the
            // per-entity counts in checkCardinalities line up with entityMap.
            if (get) {
               finalRelationships.add(
                     new RelationshipInfo(new RelationshipReference(relationship), leftEntityValue, rightEntityValue, rel));
            } else {
               finalRelationships.add(rel);
            }
         }
      }
      // Cardinality checks run even after earlier errors, as long as validation has not already
      // returned.
      if (!checkCardinalities(erDocument, entityInfoList, entityMap, finalRelationships, errors, limit)) {
         valid = false;
      }
      return valid;
   }

   /**
    * Checks entity counts per document entity ref, then per-entity relationship counts on each
    * side, then runs the user validator; returns false if any of them failed.
    */
   private boolean checkCardinalities(final ERDocument erDocument, final List<EntityValue> entityValues,
         final Map<SchemaType, List<EntityValue>> entityMap, final List<RelationshipInfo> relationships,
         final List<ValidationError> errors, final int limit) {
      boolean valid = true;
      // ensure entities occur within Cardinality limits
      for (final Cardinality entity : Values.nonNullList(erDocument.getEntityRefs())) {
         final SchemaType type = entity.getKind().resolveRef();
         int count = 0;
         for (final SchemaType other : entityMap.keySet()) {
            if (!isAssignableTo(other, type)) {
               continue;
            }
            final List<EntityValue> entities = entityMap.get(other);
            if (entities == null) {
               continue;
            }
            count += entities.size();
         }
         // The minimum and maximum checks are independent, so one type can produce both errors
         // under inconsistent bounds.
         if (count < entity.minimumValue()) {
            if (debug) {
               System.out.println("too few entities of type " + type + " " + count + " < " + entity.minimumValue());
            }
            if (errors == null) {
               return false;
            }
            errors.add(new EntityError("Too few entities", type, count, entity.minimumValue()));
            if (errors.size() >= limit) {
               return false;
            }
            valid = false;
         }
         if (count > entity.maximumValue()) {
            if (debug) {
               System.out.println("too many entities of type " + type + " " + count + " > " + entity.maximumValue());
            }
            if (errors == null) {
               return false;
            }
            errors.add(new EntityError("Too many entities", type, count, entity.maximumValue()));
            if (errors.size() >= limit) {
               return false;
            }
            valid = false;
         }
      }
      // check relationship counts on each side of the relationships
      for (int side = 0; side < 2; ++side) {
         // Keyed by entity identity, then by relationship type, with a mutable counter per pair.
         final Map<EntityValue, Map<Relationship, RelationshipCount>> relationshipMap = new HashMap<>();
         for (final RelationshipInfo info : Values.nonNullList(relationships)) {
            // Resolved without a directory, so labelled relationships are matched against the
            // document's relationship names.
            final Relationship type2 = findRelationshipType(null, info, erDocument.getAttributeRefs());
            final EntityValue key;
            if (side == 0) {
               type2.getLeft();
               key = info.left;
            } else {
               type2.getRight();
               key = info.right;
            }
            Map<Relationship, RelationshipCount> map = relationshipMap.get(key);
            if (map == null) {
               map = new HashMap<>();
               relationshipMap.put(key, map);
            }
            RelationshipCount countObject = map.get(type2);
            if (countObject == null) {
               countObject = new RelationshipCount();
               map.put(type2, countObject);
            }
            ++countObject.count;
         }
         // For each document relationship, the local end is the side being counted and the remote
         // end supplies the uniqueness rule.
         for (final RelationshipReference ref : Values.nonNullList(erDocument.getAttributeRefs())) {
            final Relationship type2 = ref.resolve();
            final RelationshipEnd localEnd;
            final RelationshipEnd remoteEnd;
            if (side == 0) {
               localEnd = type2.getLeft();
               remoteEnd = type2.getRight();
            } else {
               localEnd = type2.getRight();
               remoteEnd = type2.getLeft();
            }
            // The remote key comes from the end itself or is looked up on the remote type by key
            // name.
            KeyDefinition remoteKey = remoteEnd.getKey();
            if (remoteKey == null) {
               remoteKey = remoteEnd.getType().resolveRef().findKeyDefinition(remoteEnd.getKeyName());
            }
            final boolean remoteUnique = remoteKey.isUnique();
            // Ends whose isOptional() is false are skipped unless the remote key is unique, so
            // only the checks below can apply to them.
            if (!localEnd.isOptional()) {
               if (!remoteUnique) {
                  continue;
               }
            }
            final SchemaType type3 = localEnd.getType().resolveRef();
            for (final SchemaType other : entityMap.keySet()) {
               if (!isAssignableTo(other, type3)) {
                  continue;
               }
               final List<EntityValue> entities = entityMap.get(other);
               if (entities == null) {
                  continue;
               }
               // Entities with no recorded relationship of this type count as zero.
               for (final EntityValue entity : entities) {
                  int count = 0;
                  final Map<Relationship, RelationshipCount> map2 = relationshipMap.get(entity);
                  if (map2 != null) {
                     final RelationshipCount rel2Count = map2.get(type2);
                     if (rel2Count != null) {
                        count = rel2Count.count;
                     }
                  }
                  // An entity on an end whose isOptional() returns true and that has no
                  // relationship of this type is reported as missing a required relationship.
                  if (localEnd.isOptional() && count == 0) {
                     if (debug) {
                        System.out.println(entity + " does not contain required relationship " + type2);
                     }
                     if (errors == null) {
                        return false;
                     }
                     errors.add(new RelationshipError("Entity does not contain required relationship", null, entity,
                           type2, (side == 0) ? "left" : "right", localEnd));
                     if (errors.size() >= limit) {
                        return false;
                     }
                     valid = false;
                  }
                  // With a unique remote key, each entity may appear in at most one relationship
                  // of this type. Example: two such relationships from one entity give count 2 and
                  // an error.
                  if (remoteUnique && count > 1) {
                     if (debug) {
                        System.out.println(entity + " has too many relationships " + type2);
                     }
                     if (errors == null) {
                        return false;
                     }
                     errors.add(new RelationshipError("Entity has too many relationships", null, entity, type2,
                           (side == 0) ? "left" : "right", remoteEnd));
                     if (errors.size() >= limit) {
                        return false;
                     }
                     valid = false;
                  }
               }
            }
         }
      }
      if (this.userValidator != null) {
         // The error count before the call shows whether the user validator added errors of its
         // own.
         int initialErrorCount = 0;
         if (errors != null) {
            initialErrorCount = errors.size();
         }
         if (!this.userValidator.validate(erDocument, entityValues, relationships, errors, limit)) {
            if (debug) {
               System.out.println("user validator failed");
            }
            if (errors == null) {
               return false;
            }
            // A generic error is appended only when the user validator returned false without
            // adding any error.
            if (errors.size() == initialErrorCount) {
               errors.add(new ValidationError("User e/r document validator failed"));
               if (errors.size() >= limit) {
                  return false;
               }
            }
            valid = false;
         }
      }
      return valid;
   }

   /**
    * Private, so instances come only from getDefault and forValidator.
    */
   private ERDocumentValidator(final UserValidator validator) {
      this.userValidator = validator;
   }

   /**
    * Builds a key by resolving each key path against the value in definition order. If any part is
    * missing the whole key is null, so partial keys never match. Example: paths a and b on a value
    * holding only a give null. A null definition also gives null.
    */
   private static List<IonValue> resolveKey(final KeyDefinition keyDefinition, final IonValue iValue) {
      if (keyDefinition == null) {
         return null;
      }
      final List<IonValue> keyValue = new ArrayList<>();
      for (final Path3 path : keyDefinition.getKeyPaths()) {
         final IonValue keyPart = path.resolve(iValue);
         if (keyPart == null) {
            return null;
         }
         keyValue.add(keyPart);
      }
      return keyValue;
   }

   /**
    * A type reference is resolved from its embedded relationship, else through the directory. A
    * label picks the first document relationship whose name equals it and whose end types accept
    * both entities, so one label can serve several relationships with different end types.
    */
   private static Relationship findRelationshipType(final ReferenceDirectory directory,
         final RelationshipInfo relationshipInfo, final List<RelationshipReference> erRelationshipRefs) {
      if (relationshipInfo.relationshipType != null) {
         Relationship reltype = null;
         if (reltype == null) {
            reltype = relationshipInfo.relationshipType.getRelationship();
         }
         if (reltype == null) {
            reltype = new RelationshipReference(directory, relationshipInfo.relationshipType.getRef()).resolve();
         }
         return reltype;
      } else if (relationshipInfo.label != null) {
         for (final RelationshipReference ref : Values.nonNullList(erRelationshipRefs)) {
            final Relationship reltype2 = ref.resolve();
            final String label2 = reltype2.getRelationshipName();
            if (label2 != null && label2.equals(relationshipInfo.label)) {
               final RelationshipEnd leftEnd = reltype2.getLeft();
               final RelationshipEnd rightEnd = reltype2.getRight();
               final SchemaType leftType = leftEnd.getType().resolveRef();
               final SchemaType rightType = rightEnd.getType().resolveRef();
               if (!matchesType(relationshipInfo.left, leftType) || !matchesType(relationshipInfo.right, rightType)) {
                  continue;
               }
               return reltype2;
            }
         }
      }
      return null;
   }

   /**
    * The entity must carry a type; its resolved type is tested with isAssignableTo.
    */
   private static boolean matchesType(final EntityValue entity, final SchemaType type) {
      return isAssignableTo(entity.entityType.resolveRef(), type);
   }

   /**
    * A null target or ANY accepts anything and a null source matches nothing else. A union needs
    * one member, an intersection all members. Otherwise name and major must be equal and the
    * source minor at least the target minor, or both minors absent. Example: Foo 2.3 fits Foo 2.1
    * but not Foo 2.5 or Foo 3.0.
    */
   private static boolean isAssignableTo(final SchemaType rtype, final SchemaType entityType) {
      if (entityType == null) {
         return true;
      }
      if (entityType == SchemaType.ANY) {
         return true;
      }
      if (rtype == null) {
         return false;
      }
      if (rtype == entityType) {
         return true;
      }
      if (entityType.isUnion()) {
         for (final TypeReference other : entityType.getUnionTypes()) {
            if (isAssignableTo(rtype, other.resolveRef())) {
               return true;
            }
         }
         return false;
      }
      if (entityType.isIntersection()) {
         boolean matches = true;
         for (final TypeReference other : entityType.getIntersectionTypes()) {
            // An intersection with no members accepts every type.
            matches &= isAssignableTo(rtype, other.resolveRef());
         }
         return matches;
      }
      VersionedName vname = rtype.getVersionedName();
      VersionedName vname2 = entityType.getVersionedName();
      if (vname2 != null && vname != null
            && Values.isEqual(vname2.getName(), vname.getName())
            && Values.isEqual(vname2.getMajor(), vname.getMajor())
            && ((vname2.getMinor() == null && vname.getMinor() == null)
                  || (vname2.getMinor() != null && vname.getMinor() != null
                  && (vname.getMinor() >= vname2.getMinor())))) {
         return true;
      }
      return false;
   }

   /**
    * Same structure as isAssignableTo, but true only when name and major match and both minors
    * exist with the source minor lower. Example: Foo 2.1 against Foo 2.3 gives true; a missing
    * minor on either side gives false.
    */
   private static boolean isEarlierRevision(final SchemaType rtype, final SchemaType entityType) {
      if (entityType == null) {
         return false;
      }
      if (entityType == SchemaType.ANY) {
         return false;
      }
      if (rtype == null) {
         return false;
      }
      if (rtype == entityType) {
         return false;
      }
      if (entityType.isUnion()) {
         for (final TypeReference other : entityType.getUnionTypes()) {
            if (isEarlierRevision(rtype, other.resolveRef())) {
               return true;
            }
         }
         return false;
      }
      if (entityType.isIntersection()) {
         boolean matches = true;
         for (final TypeReference other : entityType.getIntersectionTypes()) {
            matches &= isEarlierRevision(rtype, other.resolveRef());
         }
         return matches;
      }
      VersionedName vname = rtype.getVersionedName();
      VersionedName vname2 = entityType.getVersionedName();
      if (vname2 != null && vname != null
            && Values.isEqual(vname2.getName(), vname.getName())
            && Values.isEqual(vname2.getMajor(), vname.getMajor())
            && vname2.getMinor() != null && vname.getMinor() != null
            && (vname.getMinor() < vname2.getMinor())) {
         return true;
      }
      return false;
   }

   /**
    * Mutable counter, so a count can be increased in place without putting it back into the map.
    */
   private static class RelationshipCount {
      public int count = 0;
   }
}
