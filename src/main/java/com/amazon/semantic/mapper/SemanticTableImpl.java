package com.amazon.semantic.mapper;

import com.amazon.ab.semantic.BookFormat;
import com.amazon.ab.semantic.SemanticModel;
import com.amazon.ab.semantic.YjSemanticModel;
import com.amazon.ab.semantic.reader.SemanticMapReader;
import com.amazon.ab.semantic.reader.SemanticMapSource;
import com.amazon.semantic.model.SemanticTable;
import com.amazon.kfx.features.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class is used load the mapping file from ion and build the lookup tables which will be used to map.
 *	
 */
public class SemanticTableImpl implements SemanticTable {

	// Several html keys can map to the same yj key.
	// Hence we do a one to one mapping from html to yj and a one to many back from yj to html.
	// In case of one to many mapping we take the standard html key.
	private Map< SemanticModel, YjSemanticModel > htmlToYjMap;
	/**
	 * Instance fields, so each table keeps the maps built for its own
	 * source type.
	 */
	private Map< YjSemanticModel, SemanticModel > yjToHtmlMap;
	private BookFormat sourceType;

	public SemanticTableImpl(BookFormat defaultSemantic) {
		this.sourceType = defaultSemantic;
		buildMaps();
	}

	private void buildMaps() {
		Map< SemanticModel, YjSemanticModel > forwardCheckMap = new HashMap<>();
		Map< YjSemanticModel, SemanticModel > reverseCheckMap = new HashMap<>();
		Pair< SemanticModel, YjSemanticModel > modelPair;
		SemanticMapSource mapSource = new SemanticMapReader(sourceType);
		// readNext returns null at the end of the data. Later duplicate HTML keys overwrite
		// earlier ones in the forward map.
		while ((modelPair = mapSource.readNext()) != null) {
			SemanticModel htmlModel = modelPair.getFirst();
			YjSemanticModel yjIonModel = modelPair.getSecond();
			forwardCheckMap.put(htmlModel, yjIonModel);
			// The first HTML key seen for a YJ key is kept unless a later standard key replaces
			// it. Among several standard keys, the last one wins.
			if (reverseCheckMap.containsKey(yjIonModel)) {
				if (htmlModel.isStandard()) {
					reverseCheckMap.put(yjIonModel, htmlModel);
				}
			} else {
				reverseCheckMap.put(yjIonModel, htmlModel);
			}
		}
		// Read-only views, so lookups cannot change the tables after loading.
		htmlToYjMap = Collections.unmodifiableMap(forwardCheckMap);
		yjToHtmlMap = Collections.unmodifiableMap(reverseCheckMap);
	}

	@Override
	public YjSemanticModel htmlToYjKey(SemanticModel htmlModel) {
		YjSemanticModel mapped = null;
		// A null key gives null, which the converter's filter turns into a mapping failure.
		if (htmlModel != null) {
			mapped = htmlToYjMap.get(htmlModel);
		}
		return mapped;
	}

	@Override
	public SemanticModel yjToHtmlKey(YjSemanticModel yjModel) {
		SemanticModel mapped = null;
		if (yjModel != null) {
			mapped = yjToHtmlMap.get(yjModel);
		}

		return mapped;
	}
}
