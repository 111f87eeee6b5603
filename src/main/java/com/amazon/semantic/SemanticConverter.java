package com.amazon.semantic;

import com.amazon.ab.semantic.BookFormat;
import com.amazon.semantic.context.SemanticContext;
import com.amazon.semantic.error.MappingException;
import com.amazon.semantic.error.SemanticError;
import com.amazon.semantic.mapper.HtmlSemanticMapper;
import com.amazon.semantic.mapper.HtmlYjKeyMapper;
import com.amazon.semantic.mapper.YjSemanticMapper;
import com.amazon.semantic.model.HtmlSemanticInfo;
import com.amazon.semantic.model.SemanticConversion;
import com.amazon.semantic.model.YjSemanticInfo;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * Converter is the facade which should be used to convert between YJ and Html domain. 
 * <p> User have to first invoke getInstance(Sourcetype) which gives instance for the specific type and 
 * conversion functionalities .
 * <p> Convertor instances are cached for each sourcetype.
 */
public class SemanticConverter implements SemanticConversion {

	private static final Logger logger = Logger.getLogger(SemanticConverter.class);

	private HtmlSemanticMapper htmlMapper;
	private HtmlYjKeyMapper epubMapper;
	private YjSemanticMapper yjMapper;
	
	/**
	 * Caches one converter per format, so repeated lookups share the same mapper set and its
	 * loaded lookup tables.
	 */
	private static WeakHashMap<BookFormat, SemanticConverter> instances = new WeakHashMap<>();

	/**
	 * Constructor to initialize all the mapping classes which will be used to convert between YJ and Html domain.
	 * 
	 * @param sourceType
	 *            the source type
	 */
	private SemanticConverter(BookFormat sourceType) {
		htmlMapper = new HtmlSemanticMapper(sourceType);
		epubMapper = new HtmlYjKeyMapper(sourceType);
		yjMapper = new YjSemanticMapper(sourceType);
	}

	/**
	 * 
	 * @param sourceType
	 *            for which the semantic converter instance is required
	 * @return the instance of the class which will be used to convert between YJ and html domain.
	 */
	public static synchronized SemanticConverter getInstance(BookFormat sourceType) {
		// source type can't be null
		if (sourceType == null) {
			throw new IllegalArgumentException("sourcetype cant be null");
		}
		// if instance not present explicitly create one
		if (!instances.containsKey(sourceType)) {
			// Lookup and insert run under the class lock, so two threads asking for the same
			// format never build two instances.
			SemanticConverter instance = new SemanticConverter(sourceType);
			instances.put(sourceType, instance);
			return instance;
		}
		return instances.get(sourceType);

	}

	@Override
	public YjSemanticInfo toYj(HtmlSemanticInfo htmlSemanticInfo,SemanticContext context) {
		// Pipeline is HTML key, then YJ key, then YJ info. A null YJ key is dropped by the filter
		// and ends as an empty result.
		Optional<YjSemanticInfo> mappedInfo = Arrays.asList(htmlMapper.toHtmlKey(htmlSemanticInfo,context)).stream()
				.map(model -> epubMapper.htmlToYjKey(model,context))
				.filter(model -> Objects.nonNull(model))
				.map(model -> yjMapper.toYjInfo(model,context))
				.findFirst();
		// An empty result means no YJ mapping was found for the input. It is logged with the
		// input's text and raised as NO_YJ_MAPPING.
		if (!mappedInfo.isPresent()) {
			logger.error(String.format(SemanticError.NO_YJ_MAPPING.getErrorInfo(), htmlSemanticInfo.toString()));
			throw new MappingException(SemanticError.NO_YJ_MAPPING);
		}
		return mappedInfo.get();

	}

	@Override
	public HtmlSemanticInfo toHtml(YjSemanticInfo yjSemanticInfo,SemanticContext context) {
		// Pipeline is YJ key, then HTML key, then HTML info. A null HTML key is filtered out and
		// leads to NO_HTML_MAPPING.
		Optional<HtmlSemanticInfo> mappedInfo = Arrays.asList(yjMapper.toYjKey(yjSemanticInfo,context)).stream()
				.map(model -> epubMapper.yjToHtmlKey(model,context))
				.filter(model -> Objects.nonNull(model))
				.map(model -> htmlMapper.toSemanticInfo(model,context))
				.findFirst();
		if (!mappedInfo.isPresent()) {
			logger.error(String.format(SemanticError.NO_HTML_MAPPING.getErrorInfo(), yjSemanticInfo.toString()));
			throw new MappingException(SemanticError.NO_HTML_MAPPING);
		}
		return mappedInfo.get();
	}

}
