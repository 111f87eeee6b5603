/*
 * Writes application data into per-namespace slot maps bound on the book root: a Conversion
 * namespace always, and a Dictionary namespace when the document has dictionary settings.
 * serializeAppData copies each namespace's settings into its slot map. writeSourceIdInfo writes
 * the context's source id ranges as JSON into the misc directory and records that file's path,
 * relative to the book, in the Conversion map. copyPublisherSourceIds copies a supplied publisher
 * file into the same directory. Every later method reads the maps the constructor prepared.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StyleEnums.NamespaceKind;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.kfx.serdes.DirectoryUtils;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.MetadataMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.layout.range.OffsetRange;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppDataSerializer {
	private static final Logger2 logger = MessageLoaderFactory
			.getInstance();
	private final SerializationContext context;
	/**
	 * Holds only the namespaces the constructor added; lookups for other keys return null.
	 */
	private final Map<NamespaceKind, SlotMap> containers;

	public AppDataSerializer(DocumentModel documentModel, SerializationContext context) throws CheckedLoggingException {
		this.context = context;
		this.containers = new HashMap();

		this.containers.put(NamespaceKind.Conversion, getOrCreateContainer(NamespaceKind.Conversion));

		MetadataMap dictionaryData = documentModel.getSettings(DocumentModel.Mode.DICTIONARY);
		// The Dictionary map is created only when dictionary settings exist and have at least one
		// key.
		if ((dictionaryData != null) && (dictionaryData.getKeys().size() > 0)) {
			this.containers.put(NamespaceKind.Dictionary, getOrCreateContainer(NamespaceKind.Dictionary));
		}
	}

	private SlotMap getOrCreateContainer(NamespaceKind key) throws CheckedLoggingException {
		try {
			DocumentStore bookStore = this.context.getBookStore().getSymbolTable();
			// A binding of 0 means no table is bound for this namespace yet, so new aux data is
			// created; otherwise the existing table is fetched by its id.
			long id = bookStore.getRoot().getBinding(key);
			SlotMap container = id == 0L ? this.context.getObjectFactory().getAuxData(true)
					: this.context.getBookStore().getSymbolTable().getSymbolTable(id);

			// Binding runs in both cases, so an existing table stays bound under the same
			// namespace.
			bookStore.getRoot().bind(key, container);
			return container;
		} catch (KafException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_APPDATA_FAILURE, e);
		}
	}

	public void serializeAppData(DocumentModel documentModel) throws CheckedLoggingException {
		serializeMap(documentModel, DocumentModel.Mode.CONVERSION, NamespaceKind.Conversion);
		serializeMap(documentModel, DocumentModel.Mode.DICTIONARY, NamespaceKind.Dictionary);
	}

	private void serializeMap(DocumentModel documentModel, DocumentModel.Mode mode, NamespaceKind key) throws CheckedLoggingException {
		MetadataMap attrs = documentModel.getSettings(mode);
		// Missing settings, or settings with no entry iterator, leave the slot map untouched.
		if (attrs == null) {
			return;
		}
		Iterator attItr = attrs.getEntries();
		if (attItr == null) {
			return;
		}
		ReferencePropertySerializer refSerializer = new ReferencePropertySerializer(this.context);
		try {
			SlotMap container = this.containers.get(key);
			while (attItr.hasNext()) {
				Map.Entry<String, PropertyValue2> nextItr = (Map.Entry) attItr.next();
				String name = nextItr.getKey();
				PropertyValue2 value = nextItr.getValue();
				// Each value is converted through serializeMeasure and stored under the property
				// registered for the entry's name.
				PropertyValueApi slotValue = refSerializer.serializeMeasure(value);
				container.putSlot(this.context.getPropertyByName(name), slotValue);
			}
		} catch (KafException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_APPDATA_FAILURE, e);
		}
	}

	public void writeSourceIdInfo()
			throws CheckedLoggingException {
		try {
			Map sourceIds = this.context.getContainerEntries();
			// With no source ids, no JSON file is written and no slot is set.
			if (sourceIds.size() <= 0) {
				return;
			}
			com.google.gson.JsonObject buckets = new com.google.gson.JsonObject();
			Iterator<?> iterator = sourceIds.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Each map key becomes a JSON array of {offSet, sourceId} objects; a key "a" with
				// one range at offset 0 holding value 7 becomes "a":[{"offSet":0,"sourceId":7}].
				com.google.gson.JsonArray array = new com.google.gson.JsonArray();
				Iterator<?> itr2 = ((List) entry.getValue()).iterator();
				while (itr2.hasNext()) {
					OffsetRange segment = (OffsetRange) itr2.next();
					com.google.gson.JsonObject bucket = new com.google.gson.JsonObject();
					bucket.addProperty("offSet", Integer.valueOf(segment.getOffset()));
					bucket.addProperty("sourceId", Integer.valueOf(segment.getValue()));
					array.add(bucket);
				}
				buckets.add(entry.getKey().toString(), array);
			}
			// The flag records whether batch mode was on when the file was written.
			buckets.addProperty("isSymNameBased", Boolean.valueOf(this.context.isBatchMode()));

			File miscDir = new File(this.context.getMiscDir());
			// mkdirs returns false when the directory already exists, so the isDirectory check
			// lets an existing directory through; only a directory that can be neither created nor
			// found fails.
			if ((!miscDir.mkdirs()) && (!miscDir.isDirectory())) {
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_APPDATA_FAILURE, "unable to create misc dir in output folder during sourceId serialization time");
			}

			File srcIdBucketFile = new File(miscDir.getAbsolutePath(), "sourceIdInfo.json");
			// The file is written as UTF-8 and replaces any earlier sourceIdInfo.json in the same
			// directory.
			Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcIdBucketFile
					.getAbsolutePath()), "UTF-8"));
			writer.write(buckets.toString());
			writer.close();

			KafRegistry sourceIdContentInfo = this.context.getPropertyByName("SourceIdContentInfo");

			String relativePath = relativePath(srcIdBucketFile);
			PropertyValueApi sdkRef = this.context.getValueFactory().string(relativePath,
					this.context.getBookStore());
			// The slot stores the path relative to the book directory, not the absolute path.
			this.containers.get(NamespaceKind.Conversion).putSlot(sourceIdContentInfo, sdkRef);
		} catch (IOException | KafException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_APPDATA_FAILURE, e);
		}
	}

	/**
	 * Relativizes the file against the book directory, or against its book subfolder in batch
	 * mode. With book dir /out and file /out/misc/x.json, batch mode gives ../misc/x.json and
	 * non-batch gives misc/x.json.
	 */
	private String relativePath(File file) {
		Path relativePath = null;
		File param = null;
		if (this.context.isBatchMode())
			param = new File(this.context.getBookDir() + File.separator + "book");
		else {
			param = new File(this.context.getBookDir());
		}
		Path pathAbsolute = Paths.get(param.toURI());
		Path pathBase = Paths.get(new File(file.getAbsolutePath()).toURI());
		relativePath = pathAbsolute.relativize(pathBase);
		return relativePath.toString();
	}

	public void copyPublisherSourceIds(String srcPath, DocumentSession sdk)
			throws CheckedLoggingException {
		try {
			try {
				// A missing or empty source path is only logged at debug level and nothing is
				// copied.
				DirectoryUtils.requireExistingFile(srcPath);
			} catch (Exception ex) {
				logger.debug(
						MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,
						"srcIdInfo json file path is empty or doesn't exist");
				return;
			}
			File miscDir = new File(this.context.getMiscDir());
			// Creation is attempted only when the directory does not already exist.
			if ((!miscDir.exists()) && (!miscDir.mkdirs()) && (!miscDir.isDirectory())){
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_APPDATA_FAILURE, "unable to create misc dir in output folder during sourceId serialization time");
			}

			// The copy is always named publisherSrcIdInfo.json and overwrites any existing copy.
			Files.copy(Paths.get(srcPath, new String[0]), Paths.get(new StringBuilder().append(miscDir.toPath())
					.append(File.separator).append("publisherSrcIdInfo.json").toString(), new String[0]),
					new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
		} catch (IOException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_APPDATA_FAILURE, e);
		}
	}
}
