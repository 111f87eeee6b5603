/*
 * Defines a fixed catalogue of diagnostic messages as enum constants, each holding its text and a
 * Severity. Numbered constants go through the four-argument constructor, which joins the
 * severity's one-letter mnemonic with the number into a code string such as E100 and leaves the
 * comparison prefix null. The seven constants at the end go through the two-argument constructor
 * instead, which stores their text as both message and comparison prefix and leaves the code
 * string null. The nested Severity enum supplies the level, letter and display name, and all
 * fields are final, so after class initialisation the values are only read through the getters.
 */
package com.amazon.kindlegen;

/**
 * This class is used to represent the various warning,information and error message supported by Kindlegen.
 * Every message has a text. Coded messages also have a code string:
 * the first character represents the type (I for information W for Warning and E for error),
 * followed by the number of that message.
 * Comparison messages have a comparison prefix instead of a code string.
 */
public enum MessageCode
{
    /**
     * First constant of the error block: every entry down to the warnings passes Severity.ERROR,
     * so the constructor prefixes its number with E. USER_CANCELED becomes E100 and
     * WIN_RESERVED_WORD_FILENAME becomes E101, because the int is appended as plain decimal with
     * no padding, which makes these codes shorter than E1001 below. The leading space in the text
     * is part of the stored message, and getMessage returns it unchanged.
     */
    USER_CANCELED(100, "core", " User canceled action.", Severity.ERROR),
    WIN_RESERVED_WORD_FILENAME(101, "core", " Filename uses reserved keyword in windows.", Severity.ERROR),
    /**
     * String errors use 1001 to 1009 and give code strings E1001 to E1009. The same numbers come
     * back later under other severities, for example 1001 also belongs to
     * WARNING_STRING_ENDOFSTRING, but the mnemonic letter keeps the code strings distinct: E1001
     * here, W1001 there.
     */
    STRING_OUTOFMEM(1001, "core", " Failed memory allocation in class String.", Severity.ERROR),
    STRING_INCONSISTENCY(1002, "core", " Failed self_check in class String.", Severity.ERROR),
    STRING_ERROR(1003, "core", " Unknown error in class String.", Severity.ERROR),
    STRING_NOTSUPPORTED(1004, "core", " Text encoding not supported.", Severity.ERROR),
    STRING_FILEERROR(1005, "core", " Could not access file.", Severity.ERROR),
    STRING_OUTOFSTRING(1006, "core", " Trying to access characters out of a string.", Severity.ERROR),
    STRING_MISSINGENC(1007, "core", " The text encoding is not set, but the operation needs it (MBCS string).", Severity.ERROR),
    STRING_UNICODECONVERT(1008, "core", " Failed conversion to unicode. The resulting string may contain wrong characters.", Severity.ERROR),
    STRING_INCOHERENTENC(1009, "core", " Cannot concatenate strings. Incoherent encodings.", Severity.ERROR),
    /**
     * Storage errors start a new thousand, 2001 to 2003, giving E2001 to E2003. Most of the error
     * list steps by thousands per area like this, but the constructor enforces no range, so a new
     * constant can use any int and still get a well-formed code string.
     */
    STORAGE_OUTOFMEM(2001, "core", " Failed memory allocation in class Storage.", Severity.ERROR),
    STORAGE_INCONSISTENCY(2002, "core", " Failed self_check in class Storage.", Severity.ERROR),
    STORAGE_ERROR(2003, "core", " Unknown error in class Storage.", Severity.ERROR),
    /**
     * Parsing errors run 3001 to 3013, so PARSER_OUTOFRANGE yields E3001 and PARSER_DISPLAYNONE
     * yields E3013. PARSER_FILEEROR shares its text with STRING_FILEERROR, so only the code string
     * or the constant itself tells the two apart.
     */
    PARSER_OUTOFRANGE(3001, "parsing", " Requested XML node does not exist in memory.", Severity.ERROR),
    PARSER_INVALIDTAGNAME(3002, "parsing", " Invalid or missing XML tag name.", Severity.ERROR),
    PARSER_INVALIDATTRNAME(3003, "parsing", " Invalid attribute name.", Severity.ERROR),
    PARSER_INCONSISTENCY(3004, "parsing", " Failed self_check in class XmlParser.", Severity.ERROR),
    PARSER_FILEEROR(3005, "parsing", " Could not access file.", Severity.ERROR),
    PARSER_ERROR(3006, "parsing", " Unknown error in class XmlParser.", Severity.ERROR),
    PARSER_NODCLOSE(3007, "parsing", " Closing an unknown node.", Severity.ERROR),
    PARSER_CLOSECOMMENT(3008, "parsing", " End of HTML-style comment not found.", Severity.ERROR),
    PARSER_CLOSECDATA(3009, "parsing", " End of <![CDATA[ tag not found.", Severity.ERROR),
    PARSER_BADINPUTSTRING(3010, "parsing", " The string to parse has errors. Parsing aborted.", Severity.ERROR),
    PARSER_SOURCELOAD(3011, "parsing", " Could no load template file for parsing.", Severity.ERROR),
    PARSER_FAILEDHOOK(3012, "parsing", " Error when creating a new XML node, attribute, text or comment or when filling an attribute value.", Severity.ERROR),
    /**
     * The text ends in 'Limit: ' with a trailing space, so the stored message reads as a lead-in
     * to a figure. This enum adds no value to it; getMessage returns the text exactly as written,
     * trailing space included.
     */
    PARSER_DISPLAYNONE(3013, "parsing", " More number of characters are hided using display:none than allowed limit. Limit: ", Severity.ERROR),
    //Enhanced Mobi Generation code
    PARSER8_FAILED(4001, "parsing", " Enhanced mobi generation failed.", Severity.ERROR),

    /**
     * DTD validation errors 5001 to 5005 (E5001 to E5005). The unmatched-closing-tag case exists
     * twice: here as an error for tags that are not end-tag optional, and as
     * WARNING_PARSER_DTD_CLOSEUNMATCHED (W4002) for tags that are. The two constants differ in
     * severity, number and text.
     */
    PARSER_DTD_CLOSEUNMATCHED(5001, "DTD", " Closing an unmatched tag which is not end tag optional in the DTD.", Severity.ERROR),
    PARSER_DTD_NOTINDTD(5002, "DTD", " Opening an element not defined in the DTD.", Severity.ERROR),
    PARSER_DTD_INVALIDOPEN(5003, "DTD", " Opening an element on an invalid parent.", Severity.ERROR),
    PARSER_DTD_INVALIDCLOSE(5004, "DTD", " Closing node that was not opened.", Severity.ERROR),
    PARSER_DTD_CLOSEORDER(5005, "DTD", " Closing of a node is out of order.", Severity.ERROR),
    /**
     * XSL request parsing errors use 6001 to 6006, and PARSER_XSL_INDEXNOPARENT below uses 7001,
     * all with the rendering category. Each still becomes E plus its number, for example E6004 for
     * an unexpected end of string.
     */
    PARSER_RQ_ERROR(6001, "rendering", " Syntax error in XSL request.", Severity.ERROR),
    PARSER_RQ_PAREN(6002, "rendering", " Parenthesis or brackets error while parsing XSL request.", Severity.ERROR),
    PARSER_RQ_MISSINGIDENTIFIER(6003, "rendering", " Expected an identifier after # sign in XSL request sbscript.", Severity.ERROR),
    PARSER_RQ_UNEXPECTEDEND(6004, "rendering", " Unexpected end of string while parsing XSL request.", Severity.ERROR),
    PARSER_RQ_INDEX(6005, "rendering", " Using undefined loop index an XSL request subscript.", Severity.ERROR),
    PARSER_RQ_INCONSISTENCY(6006, "rendering", " Failed self_check in class XslParser because of faulty XSL request nodes.", Severity.ERROR),
    PARSER_XSL_INDEXNOPARENT(7001, "rendering", " Index attribute has no parent node.", Severity.ERROR),

    /**
     * Rendering execution errors use 8001 and 8002 for XSL requests and 9001 to 9004 for
     * templates. XSLEXE_WRONGURL (E9004) and EXTRACT_WRONGURL (E11014) have identical text, so
     * comparing messages cannot separate them, while comparing code strings can.
     */
    XSLEXE_RQ_NOTIMPLEMENTED(8001, "rendering", " Using an XSL request feature that is not implemented in the current version.", Severity.ERROR),
    XSLEXE_RQ_ERROR(8002, "rendering", " Unknown error while executing an XSL request.", Severity.ERROR),
    XSLEXE_SOURCELOAD(9001, "rendering", " Could not load XSL rendering template file.", Severity.ERROR),
    XSLEXE_BADNODE(9002, "rendering", " Cannot execute node because it does not exist or is not executable.", Severity.ERROR),
    XSLEXE_ERROR(9003, "rendering", " Unknown error while executing XSL rendering template.", Severity.ERROR),
    XSLEXE_WRONGURL(9004, "rendering", " Absolute url composition error.", Severity.ERROR),
    /**
     * Thread manager errors 10001 to 10003. A five-digit number just makes the code string longer,
     * so THREADMGR_ERROR becomes E10001; nothing pads or truncates it.
     */
    THREADMGR_ERROR(10001, "core", " Unknown error in class ThreadManager.", Severity.ERROR),
    THREADMGR_NULLTASK(10002, "core", " The thread manager has been passed a NULL task pointer.", Severity.ERROR),
    THREADMGR_WAITFAILED(10003, "core", " Wait for synchronisation objects failed.", Severity.ERROR),
    /**
     * Extraction engine errors. The numbers need not be consecutive: 11004 is followed by 11006 at
     * EXTRACT_MISSINGURL, which becomes E11006. The code string is always exactly the number the
     * constant passes.
     */
    EXTRACT_OUTOFMEM(11001, "extraction", " Failed memory allocation in class ExtractionEngine.", Severity.ERROR),
    EXTRACT_SOURCELOAD(11002, "extraction", " Could not load XML extraction template file.", Severity.ERROR),
    EXTRACT_ERROR(11003, "extraction", " Unknown error in class ExtractionEngine.", Severity.ERROR),
    EXTRACT_WRONGSELECTOR(11004, "extraction", " Wrong selector in current HTML page.", Severity.ERROR),
    EXTRACT_MISSINGURL(11006, "extraction", " URL parameter not found (and needed)", Severity.ERROR),
    EXTRACT_MISSINGBEGIN(11007, "extraction", " Missing mandatory <BEGIN> argument.", Severity.ERROR),
    EXTRACT_MISSINGEND(11008, "extraction", " Missing mandatory <END> argument.", Severity.ERROR),
    EXTRACT_MISSINGPAGE(11009, "extraction", " This action cannot be executed before an HTML page has been loaded with a follow action.", Severity.ERROR),
    EXTRACT_MISSINGVAR(11010, "extraction", " Iteration set not found.", Severity.ERROR),
    EXTRACT_MISSINGBLOCKS(11011, "extraction", " Missing mandatory <BLOCKS> argument.", Severity.ERROR),
    EXTRACT_WRONGFROM(11012, "extraction", " wrong from parameter for an iteration.", Severity.ERROR),
    EXTRACT_WRONGMAX(11013, "extraction", " wrong max parameter for an iteration.", Severity.ERROR),
    EXTRACT_WRONGURL(11014, "extraction", " Absolute url composition error.", Severity.ERROR),
    EXTRACT_NESTEDSECTION(11015, "extraction", " Nodes owning an action=section cannot be nested.", Severity.ERROR),
    EXTRACT_OUTPUT(11016, "extraction", " Failed writing data to output XML file.", Severity.ERROR),
    /**
     * EXTRACT_OUTPUT (E11016) and EXTRACTOR_OUTPUT (E12001) carry the same text. Anything that
     * must distinguish them should compare getCodeString or the constant, not getMessage.
     */
    EXTRACTOR_OUTPUT(12001, "extraction", " Failed writing data to output XML file.", Severity.ERROR),
    EXTRACTOR_GETOUTPUT(12002, "extraction", " Failed writing data dowloaded by an action=get.", Severity.ERROR),
    EXTRACTOR_WAITFAILED(12003, "extraction", " Waiting for a threaded task failed.", Severity.ERROR),
    EXTRACTOR_SCHEDULE(12004, "extraction", " Error while rescheduling threaded tasks.", Severity.ERROR),
    EXTRACTOR_NOWEB(12005, "extraction", " No active internet connection.", Severity.ERROR),
    EXTRACTOR_OUTOFMEM(12006, "extraction", " Failed memory allocation in class Extractor.", Severity.ERROR),
    EXTRACTOR_SOURCELOAD(12007, "extraction", " Could not load XML extraction template file because of errors. Execution aborted.", Severity.ERROR),
    EXTRACTOR_EXEC(12008, "extraction", " Errors occured while executing XML extraction template.", Severity.ERROR),
    EXTRACTOR_FATALEXEC(12009, "extraction", " Fatal errors occured while executing XML extraction template. Execution aborted.", Severity.ERROR),
    EXTRACTOR_PAGE(12010, "extraction", " Current HTML page has errors.", Severity.ERROR),
    EXTRACTOR_MISINGSAVEAS(12011, "extraction", " No filename specified for picture downloaded with action=get.", Severity.ERROR),
    EXTRACTOR_PARSEEXTXML(12012, "extraction", " Error(s) occured while parsing external XML included with action=include.", Severity.ERROR),
    EXTRACTOR_ERROR(12013, "extraction", " Unknown error in class Extractor", Severity.ERROR),
    /**
     * Renderer errors 13001 to 13008. Both SOURCELOAD and FATALSOURCELOAD, and both EXEC and
     * FATALEXEC, pass Severity.ERROR, so getType cannot tell a fatal case from a non-fatal one;
     * only the constant or its code string can.
     */
    RENDERER_MISSINGRADIX(13001, "rendering", " Filename radix not specified when adding a datasource to the XSL rendering engine.", Severity.ERROR),
    RENDERER_NODATA(13002, "rendering", " No XML data to render in the XSL rendering engine.", Severity.ERROR),
    RENDERER_DATALOAD(13003, "rendering", " Could not load any XML data files.", Severity.ERROR),
    RENDERER_SOURCELOAD(13004, "rendering", " Errors while loading XSL rendering template file.", Severity.ERROR),
    RENDERER_FATALSOURCELOAD(13005, "rendering", " Could not load XSL rendering template file because of errors. Execution aborted.", Severity.ERROR),
    RENDERER_EXEC(13006, "rendering", " Errors occured while executing XSL rendering template.", Severity.ERROR),
    RENDERER_FATALEXEC(13007, "rendering", " A fatal error occured while executing XSL rendering template.", Severity.ERROR),
    RENDERER_OUTPUT(13008, "rendering", " Could not write output HTML file.", Severity.ERROR),
    /**
     * Numbered block parser errors 14001 to 14006. The quoted braces and parentheses are ordinary
     * characters inside the Java string literal and need no escaping.
     */
    NBLOCKPARSER_UNMATCHEDACC(14001, "numbered block parser", " unmatched '{', end of string reached before '{' was closed.", Severity.ERROR),
    NBLOCKPARSER_SKIPUNMATCHEDACC(14002, "numbered block parser", " unmatched '{', while skipping path.", Severity.ERROR),
    NBLOCKPARSER_UNMATCHEDPAR(14003, "numbered block parser", " unmatched '(', end of string reached before '(' was closed.", Severity.ERROR),
    NBLOCKPARSER_EXPECTEDPAR(14004, "numbered block parser", " '(' expected.", Severity.ERROR),
    NBLOCKPARSER_EXPECTEDIDENT(14005, "numbered block parser", " identifier expected.", Severity.ERROR),
    NBLOCKPARSER_INVALIDINCLUSION(14006, "numbered block parser", " inclusion specifier expected.", Severity.ERROR),

    /**
     * Web connector errors pass an empty category, and unlike most neighbours their texts have no
     * leading space, so getMessage for WEBCONNECTOR_INVALIDURLSYNTAX starts directly with
     * 'Invalid'. Their code strings are built as usual, E15001 to E15013.
     */
    WEBCONNECTOR_INVALIDURLSYNTAX(15001, "", "Invalid URL syntax.", Severity.ERROR),
    WEBCONNECTOR_INVALIDURL(15002, "", "URL syntax is valid but there is some other problem.", Severity.ERROR),
    WEBCONNECTOR_PROXYAUTH(15003, "", "Proxy asking for username/password.", Severity.ERROR),
    WEBCONNECTOR_NOTENOUGHSPACE(15004, "", "Insufficient disk space for storing temporary files.", Severity.ERROR),
    WEBCONNECTOR_INVALIDHEADER(15005, "", "Invalid HTTP header.", Severity.ERROR),
    WEBCONNECTOR_ERROR(15006, "", "Unknown error in class WebConnector.", Severity.ERROR),
    WEBCONNECTOR_FILE_NOT_FOUND(15007, "", "File not found on server.", Severity.ERROR),
    WEBCONNECTOR_ACCES_DENIED(15008, "", "Server needs username/password.", Severity.ERROR),
    WEBCONNECTOR_SERVER_NOT_FOUND(15009, "", "Server not found.", Severity.ERROR),
    WEBCONNECTOR_DISABLED(15010, "", "HTTP requests are disabled.", Severity.ERROR),
    WEBCONNECTOR_GLOBALTIMEOUT(15011, "", "Timeout.", Severity.ERROR),
    WEBCONNECTOR_SERVER_NOT_AVAILABLE(15012, "", "Server not available (425).", Severity.ERROR),
    WEBCONNECTOR_NOT_MODIFIED(15013, "", "File not downloaded because it was not modified.", Severity.ERROR),

    /**
     * Configuration errors 16001 to 16004. WEBCOMPCONFIG_NO_INTERNET (E16001) repeats the text of
     * EXTRACTOR_NOWEB (E12005), so the two can be told apart only by code string or constant.
     */
    WEBCOMPCONFIG_NO_INTERNET(16001, "configuration", " No active internet connection.", Severity.ERROR),
    WEBCOMPCONFIG_INVALIDFILE(16002, "configuration", " Invalid configuration file.", Severity.ERROR),
    WEBCOMPCONFIG_NOT_FOUND(16003, "configuration", " Could not find configuration file.", Severity.ERROR),
    WEBCOMPCONFIG_OUTOFMEM(16004, "configuration", " Failed memory allocation in class WebCompConfiguration.", Severity.ERROR),

    /**
     * Communication errors E17001 and E17002 are the only entries in the 17000 block.
     */
    DIRPIPE_LOST_CONNECTION(17001, "communication", " Directional pipe lost connection.", Severity.ERROR),
    DIRPIPE_BAD_DIRECTION(17002, "communication", " Each end of the pipe wants to send or receive.", Severity.ERROR),
    /**
     * The 18000 block mixes two category strings, 'Rez compiler' and 'Rez parser'. Its code
     * strings are E18001, then E18003 to E18008, then E18011 to E18018.
     */
    REZPARSER_OUTOFMEM(18001, "Rez compiler", " memory allocation failed.", Severity.ERROR),
    /**
     * The byte figure is only part of the message text; this class performs no size check against
     * it.
     */
    REZPARSER_PICTOOLARGE(18003, "Rez parser", " resource pictures or binaries can be 65635 bytes max.", Severity.ERROR),
    REZPARSER_INVALIDPIC(18004, "Rez parser", " resource picture format not supported.", Severity.ERROR),
    REZPARSER_FILELOAD(18005, "Rez parser", " could not load file.", Severity.ERROR),
    REZPARSER_FILECREATE(18006, "Rez compiler", " could not create file.", Severity.ERROR),
    REZPARSER_FILEWRITE(18007, "Rez compiler", " could not write to file.", Severity.ERROR),
    REZPARSER_DBWRITE(18008, "Rez compiler", " could not access output database.", Severity.ERROR),
    REZPARSER_EQUAL(18011, "Rez parser", " expected an equal sign in a resource id declaration.", Severity.ERROR),
    REZPARSER_BIGLITTLE(18012, "Rez parser", " big or little keyword expected here.", Severity.ERROR),
    REZPARSER_NUMBER(18013, "Rez parser", " number expected here.", Severity.ERROR),
    REZPARSER_IDENTIFIER(18014, "Rez parser", " resource identifier expected here.", Severity.ERROR),
    REZPARSER_ENDMARKER(18015, "Rez parser", " missing end of resource marker.", Severity.ERROR),
    REZPARSER_FILENAME(18016, "Rez parser", " expected filename in double quotes.", Severity.ERROR),
    REZPARSER_STRCONVERT(18017, "Rez parser", " text encoding conversion failed. The requested codepage is probably not installed on your system.", Severity.ERROR),
    REZPARSER_INCOHERENTHEADER(18018, "Rez parser", " generated header is not coherent with reference header.", Severity.ERROR),

    /**
     * A single HTML parser error, code string E19001.
     */
    HTMLPARSER_NOBODY(19001, "htmlparser", " No BODY tag found in content file.", Severity.ERROR),

    /**
     * OPF parser errors 20001 to 20005; the first three texts have no closing full stop, and the
     * text is stored exactly as written.
     */
    OPFPARSER_NOMANIFEST(20001, "opfparser", " No MANIFEST tag found in opf file", Severity.ERROR),
    OPFPARSER_NOSPINE(20002, "opfparser", " No SPINE tag found in opf file", Severity.ERROR),
    OPFPARSER_NOMETADATA(20003, "opfparser", " No DC-METADATA tag found in opf file", Severity.ERROR),
    /**
     * The text ends with ': ' so it reads as a lead-in; getMessage returns it unchanged and
     * appends nothing.
     */
    OPFPARSER_SPINEID_NOTINMANIFEST(20004, "opfparser", " the id in the spine does not match any item in the manifest: ", Severity.ERROR),
    OPFPARSER_HAS_REPLICAVIEW_NO_NCX(20005, "opfparser", " ReplicaView set in X-METADATA in OPF but NCX file is not specified.", Severity.ERROR),

    /**
     * prcgen errors run from 21001 to 21027 with 21006 unused, so PRCGEN_IMAGE_CORRUPTED becomes
     * E21007 directly after E21005.
     */
    PRCGEN_CONTENT_FILE_NOT_FOUND(21001, "prcgen", " content file not found", Severity.ERROR),
    PRCGEN_BODYTAG_NOT_FOUND(21002, "prcgen", " tag <BODY> not found in the content file", Severity.ERROR),
    PRCGEN_CSS_FILE_NOT_FOUND(21003, "prcgen", " CSS file not found", Severity.ERROR),
    PRCGEN_AUDIO_FILE_NOT_FOUND(21004, "prcgen", " audio file not found", Severity.ERROR),
    PRCGEN_MAX_NUMBER_UNIQUE_MEDIA_REACHED(21005, "prcgen", " the maximum number of unique images has been reached", Severity.ERROR),
    PRCGEN_IMAGE_CORRUPTED(21007, "prcgen", " image file is corrupted", Severity.ERROR),
    PRCGEN_CANNOT_WRITE_OUPUTFILE(21008, "prcgen", " can not write to output file. If the file is being used by any other application, please close it.", Severity.ERROR),
    PRCGEN_COULD_NOT_OPEN_FILE(21009, "prcgen", " could not open file:", Severity.ERROR),
    PRCGEN_CANNOT_WRITE_TEMPFILE(21010, "prcgen", " cannot create the temp file. Please check there is enough disk space.", Severity.ERROR),
    PRCGEN_NO_BOOKTITLE(21011, "prcgen", " The book title was not set. Please set the title before generating the mobi.", Severity.ERROR),
    PRCGEN_INDEXBUILD(21012, "prcgen", " unknown error while building index.", Severity.ERROR),
    PRCGEN_DUPLICATE_ENTRY_ID(21013, "prcgen", " Two <idx:entry> tags cannot have the same id.", Severity.ERROR),
    PRCGEN_SUBMERGE_FAILED(21014, "prcgen", " Failed merging child document:", Severity.ERROR),
    PRCGEN_CONVERSION(21015, "prcgen", " Text encoding conversion failed.", Severity.ERROR),
    PRCGEN_INVALID_UTF8(21016, "prcgen", " Source file is not valid UTF8.", Severity.ERROR),
    PRCGEN_CANNOT_UNPACK_EPUB_FILE(21017, "prcgen", " Could not unpack ePub file", Severity.ERROR),
    PRCGEN_POSITION_MAP_FAILURE(21018, "prcgen", " Enhanced Mobi building failure, while parsing content in the file. Content: ", Severity.ERROR),
    /**
     * The text ends in 'Max size:' with no space after the colon, while the next constant ends in
     * 'Max size : ' with one. Because getMessage returns the text verbatim, any joining with a
     * figure inherits these spacing differences.
     */
    PRCGEN_IMAGE_COULD_NOT_BE_RESIZED(21019, "prcgen", " Fixed layout books must obey the image size guidelines specified. Please reduce the image size and re-compile as it exceeds the recommended size limit. Max size:", Severity.ERROR),
    PRCGEN_MAX_OPF_FILE_SIZE(21020, "prcgen", " The OPF file size exceeds the maximum size supported. Please reduce the file size and re-compile as it exceeds the recommended size limit. Max size : ", Severity.ERROR),
    /**
     * From here to PRCGEN_EPUB_MORE_OPF the texts start without the leading space that earlier
     * prcgen entries have. Output built from getMessage therefore differs in spacing between the
     * two groups.
     */
    PRCGEN_CANNOT_UNPACK_ZIP_FILE(21021, "prcgen", "Problem while unpacking input file - ", Severity.ERROR),
    PRCGEN_XMDF_PARSING_FAILURE(21022, "prcgen", "XMDF Parsing failure ", Severity.ERROR),
    PRCGEN_XMDF_INIT_FATAL_ERROR(21023, "prcgen", "Internal error occured, KSC initialization failed.", Severity.ERROR),
    PRCGEN_XMDF_CONVERSION_FATAL_ERROR(21024, "prcgen", "Internal error occured while transforming file.", Severity.ERROR),
    PRCGEN_NOT_EXPECTED_FORMAT(21025, "prcgen", "Expected format file not found ", Severity.ERROR),
    PRCGEN_XMDF_MORE_MAIN(21026, "prcgen", "XMDF zip has more than one main file", Severity.ERROR),
    PRCGEN_EPUB_MORE_OPF(21027, "prcgen", "Epub file has more than one opf file", Severity.ERROR),


    /**
     * Index markup errors 22001 to 22013. Two of them pass the category 'aspparser' while keeping
     * the PRCGEN_ name; their code strings E22010 and E22011 follow the numbering, not the name.
     */
    PRCGEN_NESTED_SHORT(22001, "prcgen", " nested entries (<idx:entry> in <idx:entry>) and short entries (<idx:short>) are incompatible.", Severity.ERROR),
    PRCGEN_UNNAMED_SUBENTRY(22002, "prcgen", " Unnamed subentry: <idx:subentry> taggs must have a name attribute.", Severity.ERROR),
    PRCGEN_EXTSUBENTRY_LINK(22003, "prcgen", " Mandatory extends attribute missing. External subentries must be linked to an entry.", Severity.ERROR),
    PRCGEN_STRING_NAME_VALUE(22004, "prcgen", " The <idx:string> tag must have both name and value attributes.", Severity.ERROR),
    PRCGEN_PROPERTY_NAME(22005, "prcgen", " Property name error: the name is already used (by idx:key, idx:subentry or idx:string) or is a reserved word (recordset property).", Severity.ERROR),
    PRCGEN_COLUMN_TYPE_MISMATCH(22006, "prcgen", " property type mismatch. This property was previously defined in this table with another type.", Severity.ERROR),
    PRCGEN_EXTSUBENTRY_DUPREF(22007, "prcgen", " Two <idx:ext-subentry> tags with the same name cannot reference the same entry.", Severity.ERROR),
    PRCGEN_INCONSISTENT_TABLE_PROPS(22008, "prcgen", " spell or wild attributes are not consistent with the first entry of this table.", Severity.ERROR),
    PRCGEN_DTDERROR_NONEMPTY(22009, "prcgen", " DTD imposes that tag is non empty.", Severity.ERROR),
    /**
     * The text contains '%>' as literal characters. The enum stores it without any formatting
     * step, so the percent sign reaches getMessage as it is.
     */
    PRCGEN_MISSING_ASPTAGEND(22010, "aspparser", " ASP ending tag '%>' is missing, opened at", Severity.ERROR),
    PRCGEN_MISSINGBAD_ASPLANGUAGE(22011, "aspparser", " ASP first line should be like <%@ Language=JavaScript Codepage=charset %>", Severity.ERROR),
    PRCGEN_MALFORMED_FORMAT(22012, "prcgen", " A syntax error has been found in the format label", Severity.ERROR),
    PRCGEN_KEY_EXACT_INCONSISTENCY(22013, "prcgen", " Inconsistent exact=yes usage on <idx:key>. Keys of the same name must all have the same exact setting.", Severity.ERROR),

    /**
     * Limit errors 23001 to 23028. The counts 16, 32 and 8 in these texts are message wording
     * only; nothing in this class counts or checks against them.
     */
    PRCGEN_KEY_IN_TOO_MANY_INDEXES(23001, "prcgen", " key limit reached: a foreign key may be used in at most 16 different indexes.", Severity.ERROR),
    PRCGEN_TOO_MANY_NAMED_PROPERTIES(23002, "prcgen", " property limit reached: an index entry can contain at most 32 named properties (<idx:subentry> or <idx:string>).", Severity.ERROR),
    PRCGEN_TOO_MANY_NAMED_EXTSUB(23003, "prcgen", " external subentry limit reached: an index entry can be referenced by at most 8 different external subentries <idx:ext-subentry>.", Severity.ERROR),
    PRCGEN_MEDINTER(23004, "prcgen/medic_interact", " Failed to build the medical interactions database. Aborting.", Severity.ERROR),
    PRCGEN_LANGUAGE_NOT_SPECIFIED(23005, "prcgen", " Language not specified in metadata. The dc:Language field is mandatory. Aborting.", Severity.ERROR),
    PRCGEN_LANGUAGE_NOT_RECOGNIZED(23006, "prcgen", " Language not recognized in metadata. The dc:Language field is mandatory. Aborting.", Severity.ERROR),
    PRCGEN_SUBMERGE_CREATEDIR(23007, "prcgen", " Could not create the child document directory.", Severity.ERROR),
    PRCGEN_SUBMERGE_CHILDROPEN(23008, "prcgen", " Could not open child file (has it been built?).", Severity.ERROR),
    PRCGEN_SUBMERGE_IDCLASH(23009, "prcgen", " A child document wth the same ID already encountered previously.", Severity.ERROR),
    PRCGEN_SUBMERGE_CHILDCOPY(23010, "prcgen", " Could not copy child document to the child document directory.", Severity.ERROR),
    PRCGEN_SUBMERGE_CHILDWOPEN(23011, "prcgen", " Could not open copied child file for writing.", Severity.ERROR),
    PRCGEN_SUBMERGE_CHILDVER(23012, "prcgen", " Child document version must be at least FFV_4.", Severity.ERROR),
    PRCGEN_SUBMERGE_WRITE_INDEX(23013, "prcgen", " Error(s) occured while writing the indexes of a child document.", Severity.ERROR),
    PRCGEN_SUBMERGE_INDEX(23014, "prcgen", " Error(s) occured while merging the indexes of child document.", Severity.ERROR),
    PRCGEN_OUTOFMEM(23015, "prcgen", " Not enough memory.", Severity.ERROR),
    PRCGEN_FORBIDDEN_FRAMESET(23016, "prcgen", " Frameset/frame tag forbidden in sub-frames, headers/footers.", Severity.ERROR),
    /**
     * The byte limit appears only in the text. The code string is E23017 like any other numbered
     * entry.
     */
    PRCGEN_TOOMUCHTEXT(23017, "prcgen", " Too much text in book (limited to 3 993 600 000 uncompressed bytes).", Severity.ERROR),
    PRCGEN_SCRIPTFUNC_NOT_UNIQUE(23018, "prcgen", " global script functions names must be unique among whole publication. Following function name was already used: ", Severity.ERROR),
    PRCGEN_SCRIPT_MAIN_FLOW(23019, "prcgen", " <script> tag cannot be used in slave-frames.", Severity.ERROR),
    PRCGEN_TRAILING_BYTES_WRITE(23020, "prcgen", " internal error: could not write trailing bytes.", Severity.ERROR),
    PRCGEN_NONAME_INDEX(23021, "prcgen", " index with no name is not the default lookup index. Name all your indexes and use <DefaultLookupIndex> in the .OPF", Severity.ERROR),
    PRCGEN_NONAME_KEY(23022, "prcgen", " key with no name is not the default lookup key. Name all your keys and use <DefaultLookupKey> in the .OPF", Severity.ERROR),
    PRCGEN_PREVIOUS_INDEX_ERRORS(23023, "prcgen", " Fatal indexing errors: aborting.", Severity.ERROR),
    PRCGEN_NO_CONTIGUOUS_MEMORY(23024, "prcgen", " Not enough contiguous memory.", Severity.ERROR),
    PRCGEN_TOO_MUCH_METADATA(23025, "prcgen", " Too much metadata. Metadata information (excluding cover) is limited to 30KB per book.", Severity.ERROR),
    /**
     * The size figure is wording only; this enum has no notion of book size.
     */
    PRCGEN_MEDIASIZERESTRICTION(23026, "prcgen", " The maximum book size we support is 650 MB. Please reduce the overall size of the book and re-compile.", Severity.ERROR),
    PRCGEN_PARSEBACK_ERROR(23027, "prcgen", " Error while generating HTML parser restart Information.", Severity.ERROR),
    PRCGEN_MASTERMOBI_BUILDING_FAILED(23028, "prcgen", " Final mobi building failed", Severity.ERROR),

    /**
     * Table-of-contents errors 24001 to 24011, giving E24001 to E24011. The last two texts end
     * with a colon and no trailing space.
     */
    PRCGEN_TOC_BUILD_FAILED(24001, "prcgen", " The table of content could not be built.", Severity.ERROR),
    PRCGEN_TOC_NCX_LOAD_FAILED(24002, "prcgen", " Reading the ncx file failed.", Severity.ERROR),
    PRCGEN_TOC_NCX_ROOT_NOT_FOUND(24003, "prcgen", " The root <ncx> tag not found.", Severity.ERROR),
    PRCGEN_TOC_NCX_TAG_CONTENT_NOTFOUND(24004, "prcgen", " content tag is not found inside the navpoint.", Severity.ERROR),
    PRCGEN_TOC_NCX_ATTR_SRC_NOTFOUND(24005, "prcgen", " src attribute is not found.", Severity.ERROR),
    PRCGEN_TOC_NCX_ATTR_NAME_NOTFOUND(24006, "prcgen", " name attribute is not found.", Severity.ERROR),
    PRCGEN_TOC_NCX_TAG_META_EMPTY(24007, "prcgen", " meta tag can not be empty.", Severity.ERROR),
    PRCGEN_TOC_NCX_TAG_NAVLABEL_NOTFOUND(24008, "prcgen", " navlabel tag is not found inside a navpoint.", Severity.ERROR),
    PRCGEN_TOC_NCX_TAG_TEXT_NOTFOUND(24009, "prcgen", " text tag is not found inside a navlabel.", Severity.ERROR),
    PRCGEN_TOC_HYPERLINK_NOT_RESOLVED(24010, "prcgen", " Hyperlink not resolved in toc:", Severity.ERROR),
    PRCGEN_TOC_ITEM_SCOPE_INCONSISTENCY(24011, "prcgen", " TOC section scope is not included in the parent chapter:", Severity.ERROR),

    /**
     * Index build errors 25001 to 25007. The record and bit limits in the texts are not enforced
     * or read anywhere in this class.
     */
    IDXBUILD_MASTER_OVERFLOW(25001, "index build", " master record overflow (max=64k): aborting index build.", Severity.ERROR),
    IDXBUILD_ENTRY_REC_OVERFLOW(25002, "index build", " single entry exceeds record size (max=64k): aborting index build.", Severity.ERROR),
    IDXBUILD_CONSTANT_TOO_LARGE(25003, "index build", " data value too large (max is 30 bits).", Severity.ERROR),
    IDXBUILD_REC_CREATE(25004, "index build", " could not create new record: aborting index build.", Severity.ERROR),
    IDXBUILD_LINK(25005, "index build", " internal error: wrong link in index: cannot resolve it.", Severity.ERROR),
    /**
     * A long single-line message; the character ranges inside it are plain text and are returned
     * exactly as written.
     */
    IDXBUILD_UCHARTAB_OVERFLOW(25006, "index build", " overflowing character table in UNICODE: in indexes, you can use a total of 256 different characters from the following unicode ranges: U+0000-U+02FF(latin), U+3000-U+30FF(kana), U+FF00-U+FF9F(alt. width latin+kana).", Severity.ERROR),
    IDXBUILD_ERROR(25007, "index build", " internal error during index build.", Severity.ERROR),

    /**
     * Compression errors 26001 to 26004, whose category string 'prcgen/compress' is shared with
     * the INFO_HUFFDIC information messages further down.
     */
    HUFFDIC_HUFFCODE_TOO_BIG(26001, "prcgen/compress", " Huffman code exceeds 32 bits: advanced compression impossible.", Severity.ERROR),
    HUFFDIC_TOO_MANY_RECURSIONS(26002, "prcgen/compress", " Dictionary with too many recursions (input too redundant with ab...yz patterns with sliding cut probably).", Severity.ERROR),
    HUFFDIC_DECODE_CHECK_FAILED(26003, "prcgen/compress", " Advanced compression failed consistency test", Severity.ERROR),
    HUFFDIC_TEMP_ACCESS_FAILED(26004, "prcgen/compress", " Access to temporary file of computed Huffman codes failed: aborting", Severity.ERROR),

    /**
     * xmlmake errors run 27001 to 27020 with 27013 unused. XMLMAKE_BADTEXTREQ is the only one here
     * whose text starts without a space.
     */
    XMLMAKE_OUTOFMEM(27001, "xmlmake", " Failed memory allocation", Severity.ERROR),
    XMLMAKE_BADTEXTREQ(27002, "xmlmake", "bad text request returns several text nodes.", Severity.ERROR),
    XMLMAKE_ITEMBUILDFAILED(27003, "xmlmake", " could not build item ", Severity.ERROR),
    XMLMAKE_ITEMDEPENDCYFAILED(27004, "xmlmake", " could not find dependencies for item ", Severity.ERROR),
    XMLMAKE_DEPWOPROD(27005, "xmlmake", " Dependencies found but no product for item ", Severity.ERROR),
    XMLMAKE_PRODWOFILE(27006, "xmlmake", " Product(=output) has no file associated for ", Severity.ERROR),
    XMLMAKE_DEPFILEXORID(27007, "xmlmake", " Dependency should have one exactly of file or id for ", Severity.ERROR),
    XMLMAKE_SAMEPRODSEVERAL(27008, "xmlmake", " Same product(=output) for several items, file is ", Severity.ERROR),
    XMLMAKE_BADIDINDEP(27009, "xmlmake", " Bad dependency on ", Severity.ERROR),
    XMLMAKE_DEPRODCYCLE(27010, "xmlmake", " Could not find build order, following product may cycle: ", Severity.ERROR),
    XMLMAKE_COULDNOTLOADPLUGIN(27011, "xmlmake", " Could not load plugin ", Severity.ERROR),
    XMLMAKE_IDALREADYUSED(27012, "xmlmake", " Item or process id already used: ", Severity.ERROR),
    XMLMAKE_BADPROCESSID(27014, "xmlmake", " Bad process id (not a process or not a valid id): ", Severity.ERROR),
    XMLMAKE_BADPATTERNUSE(27015, "xmlmake", " Patterns use must contain at most one star: ", Severity.ERROR),
    XMLMAKE_BADPATTERNSTARS(27016, "xmlmake", " Pattern definition must contain one star: ", Severity.ERROR),
    XMLMAKE_BADPATTERN(27017, "xmlmake", " Pattern definition does not match attribute value: ", Severity.ERROR),
    /**
     * The text is a single space, so getMessage returns ' ' and not an empty string. The code
     * string E27018 is complete regardless of the text.
     */
    XMLMAKE_PLUGINERROR(27018, "xmlmake plugin", " ", Severity.ERROR),
    XMLMAKE_PLUGINIDMISSING(27019, "xmlmake", " plugin id is missing (or bad process) for item ", Severity.ERROR),
    XMLMAKE_UNSUPPORTED(27020, "xmlmake", " xmlmake unsupported on this platform", Severity.ERROR),

    /**
     * Three xmlguigen errors, E28001 to E28003.
     */
    XMLGUIGEN_LOADINGFAILED(28001, "xmlguigen", " failed to load data", Severity.ERROR),
    XMLGUIGEN_MISSINGMSXML(28002, "xmlguigen", " could not create MSXML document", Severity.ERROR),
    XMLGUIGEN_HTMLRESNOTFOUND(28003, "xmlguigen", " HTML resource was not found", Severity.ERROR),

    JSANALYZER_STRINGNOTCLOSED(29001, "javascript", " string was not closed correctly (before end of line)", Severity.ERROR),
    JSANALYZER_BRACKETMISSING(29002, "javascript", " closing curly brace missing", Severity.ERROR),
    JSANALYZER_FUNCTIONPREFIXMISSING(29003, "javascript", " function prefix 'f_' is missing function may collide with Mobipocket DOM", Severity.ERROR),
    JSANALYZER_COMMENTNOTCLOSED(29004, "javascript", " a javascript comment opened with /* was not closed", Severity.ERROR),
    JSANALYZER_BADARGLIST(29005, "javascript", " function argument list is not closed", Severity.ERROR),
    JSANALYZER_BASFUNCTIONSIGNATURE(29006, "javascript", " function signature is not valid", Severity.ERROR),


    /**
     * Command-line errors 30001 to 30014, giving E30001 to E30014. The option names quoted in the
     * texts are wording only.
     */
    KINDLEGEN_INVALID_INPUT_FILE(30001, "kindlegen", " Kindlegen supports only .opf/.htm/.html/.epub/.xhtml source files", Severity.ERROR),
    KINDLEGEN_NO_INPUT_FILE(30002, "kindlegen", " Source file not specified", Severity.ERROR),
    KINDLEGEN_NO_OUTPUT_FILE(30003, "kindlegen", " Output file name not specified after the -o argument", Severity.ERROR),
    KINDLEGEN_BAD_OUTPUT_FILE(30004, "kindlegen", " Output file should not contain directory path", Severity.ERROR),
    KINDLEGEN_FILE_NOT_FOUND(30005, "kindlegen", " Could not find file", Severity.ERROR),
    KINDLEGEN_NO_VERSION_INFO(30006, "kindlegen", " Failed to retrieve version information", Severity.ERROR),
    KINDLEGEN_CANT_HANDLE_COM(30007, "kindlegen", " Failed to start COM objects handling", Severity.ERROR),
    KINDLEGEN_XOPF_REG_FAIL(30008, "kindlegen", " Failed to register the XOPFPlugin type library. You need administrator rights to perform this action", Severity.ERROR),
    KINDLEGEN_XOPF_UNREG_FAIL(30009, "kindlegen", " Failed to unregister the XOPFPlugin type library. You need administrator rights to perform this action", Severity.ERROR),
    KINDLEGEN_UNSUPPORTED_ARG(30010, "kindlegen", " Unsupported argument", Severity.ERROR),
    KINDLEGEN_FRAGMENT_SIZE_ERROR(30011, "kindlegen", " fragment size not specified after the -fsize argument", Severity.ERROR),
    KINDLEGEN_NO_LOCALE(30012, "kindlegen", " Locale option not mentioned", Severity.ERROR),
    KINDLEGEN_CUSTOM_IMAGE_SIZE_ERROR(30013, "kindlegen", " Custom image size not specified", Severity.ERROR),
    KINDLEGEN_AMAZON_CREATOR_ERROR(30014, "kindlegen", " Amazon Creator tool or pipeline not specified", Severity.ERROR),

    /**
     * Fragment validator errors E31001 to E31006.
     */
    FRAGVAL_FILE_FORMAT_INVALID(31001, "FragValidator", " Invalid file format", Severity.ERROR),
    FRAGVAL_MOBI_INVALID(31002, "FragValidator", " The Mobi provided is invalid", Severity.ERROR),
    FRAGVAL_BODY_NOT_CLOSED(31003, "FragValidator", " Body of the particular HTML is not closed", Severity.ERROR),
    FRAGVAL_HANGING_CLOSE_TAG_FOUND(31004, "FragValidator", " Hanging closing tag found", Severity.ERROR),
    FRAGVAL_ATTR_CLOSEQUOTES_MISSING(31005, "FragValidator", " Closing double of the particular attribute not found", Severity.ERROR),
    FRAGVAL_INSERTION_POS_NOT_FOUND(31006, "FragValidator", " The insertion position for a particular fragment not found", Severity.ERROR),

    /**
     * The only error in the 32000 block, E32001.
     */
    UNSUPPORTEDTAGLISTNER_TAG_NOT_ALLOWED(32001, "htmlprocessor", " Error occured while parsing content. HTML tag that is not supported by Kindle readers found in source", Severity.ERROR),

    /**
     * Preprocessor errors E33001 and E33002.
     */
    INPUTPREPROCESSOR_TIDY_CONFIG_ERROR(33001, "preprocessor", " Error ocurred in TIDY configuration", Severity.ERROR),
    INPUTPREPROCESSOR_TIDY_ERROR(33002, "preprocessor", " Error ocurred while preprocessing content", Severity.ERROR),

    /**
     * The 34000 entries use a single space as text, so only the code strings E34001 to E34003 and
     * the constant names distinguish them. The middle one passes the category 'opfparser' rather
     * than 'RegionMagnification'.
     */
    REGION_MAGNIFICATION_ORDINAL_MISMTACH(34001, "RegionMagnification", " ", Severity.ERROR),
    ERROR_ORGINAL_RESOLUTION_INVALID_FORMAT(34002, "opfparser", " ", Severity.ERROR),
    REGION_MAGNIFICATION_EMPTY_JSON(34003, "RegionMagnification", " ", Severity.ERROR),

    /**
     * Last entries of the error block, E35001 to E35004, again with single-space texts. The
     * warning block follows directly, with only section comments in between.
     */
    XMDF_FILE_CREATION_FAILED(35001, "xmdfprocessor", " ", Severity.ERROR),
    XSLT_PROCESSOR_PARSING(35002, "xmdfprocessor", " ", Severity.ERROR),
    XMDF_XSLT_UNKNOWN_OBJECT_TYPE(35003, "xmdfprocessor", " ", Severity.ERROR),
    XMDF_UNSUPPORTED_FLOW_OBJECT_STRUCTURE(35004, "xmdfprocessor", " ", Severity.ERROR),



/////////////////////////////////////////////////////////////////////////////////////////
//
//    W A R N I N G S
//
/////////////////////////////////////////////////////////////////////////////////////////

    WARNING_STRING_ENDOFSTRING(1001, "core", "Cannot read past end of string (or before empty string).", Severity.WARNING),
    /**
     * The warning block opens with WARNING_STRING_ENDOFSTRING just above and restarts the
     * numbering at 1001. Severity.WARNING makes the letter W, so W1001 and W1002 cannot collide
     * with E1001 and E1002.
     */
    WARNING_STRING_INEXACTCONVERSION(1002, "core", "String conversion was inexact.", Severity.WARNING),
    WARNING_STORAGE_POPEMPTY(2001, "core", "Popping empty stack: default object returned.", Severity.WARNING),
    /**
     * Category 'Storage' here differs from 'core' in the neighbouring entries, and the text ends
     * in 'allocate ' with a trailing space, returned verbatim by getMessage.
     */
    WARNING_STORAGE_BIGMALLOC(2002, "Storage", "Storage trying to allocate ", Severity.WARNING),
    WARNING_PARSER_ATTRNOVALUE(3001, "parser", "Attribute has no value.", Severity.WARNING),
    WARNING_PARSER_UNCLOSEDNODE(3002, "parser", "Unclosed XML node(s) above.", Severity.WARNING),
    WARNING_PARSER_NODCLOSE(3003, "parser", "Closing an unknown node.", Severity.WARNING),
    WARNING_PARSER_NOENCODING(3004, "parser", "No text encoding found.", Severity.WARNING),
    WARNING_PARSER_UNKNOWNENC(3005, "parser", "Found an unsupported text encoding.", Severity.WARNING),
    WARNING_PARSER_HTMLPANIC(3006, "parser", "Panic while parsing a single HTML node.", Severity.WARNING),
    WARNING_PARSER_GTEXPECTED(3007, "parser", "Expected > after </name but did not get it.", Severity.WARNING),
    WARNING_PARSER_INVALIDATTRNAME(3008, "parser", "Invalid attribute name.", Severity.WARNING),

    /**
     * DTD warnings W4001 and W4002; the second is the end-tag-optional counterpart of error E5001.
     */
    WARNING_PARSER_DTD_IMPLICITOPEN(4001, "DTD", "Opening implicit parent.", Severity.WARNING),
    WARNING_PARSER_DTD_CLOSEUNMATCHED(4002, "DTD", "Closing an unmatched tag which is end tag optional in the DTD.", Severity.WARNING),

    /**
     * Rendering warnings W5001 to W5003, followed by a thread-manager warning at W6001.
     */
    WARNING_XSLEXE_NOSELECT(5001, "rendering", "XSL instruction has no select attribute (and needs one).", Severity.WARNING),
    WARNING_XSLEXE_SKIP(5002, "rendering", "An XSL request returned a collection of nodes when just one was needed.", Severity.WARNING),
    WARNING_XSLEXE_UNKNOWNINSTRUCTION(5003, "rendering", "Unknown XSL instruction (ignored).", Severity.WARNING),
    WARNING_THREADMGR_NOTHING(6001, "core", "The thread manager has been asked to wait for some threads but there was nothing to wait for.", Severity.WARNING),
    /**
     * Extraction warnings W7001 to W7008, then the extractor's W8001 to W8003 below.
     */
    WARNING_EXTRACT_NOITERATION(7001, "extraction", "action=iterate did not iterate because there was nothing to iterate on.", Severity.WARNING),
    WARNING_EXTRACT_PAGENOTUSED(7002, "extraction", "action=follow downloaded a page that was not used.", Severity.WARNING),
    WARNING_EXTRACT_EMPTYSEC(7003, "extraction", "empty section. The part of the eNews corresponding to this section will not be built.", Severity.WARNING),
    WARNING_EXTRACT_SECTIONNOTEXE(7004, "extraction", "section not executed. The part of the eNews corresponding to this section will not be built.", Severity.WARNING),
    WARNING_EXTRACT_IGNOREDACTION(7005, "extraction", "Ignored action. See action pairing rules.", Severity.WARNING),
    WARNING_EXTRACT_ACTIONSKIPPED(7006, "extraction", "Ignored action. Previous action aborted the whole set.", Severity.WARNING),
    WARNING_EXTRACT_WRONGACTION(7007, "extraction", "Unknown action (ignored).", Severity.WARNING),
    WARNING_EXTRACT_ANCHOR(7008, "extraction", "Unable to find anchor in HTML page. Resetting to top of page.", Severity.WARNING),
    WARNING_EXTRACTOR_FAILEDDOWNLOAD(8001, "extraction", "Failed HTTP request.", Severity.WARNING),
    WARNING_EXTRACTOR_ENCCONFLICT(8002, "extraction", "The text encoding found does not match the encoding of the template file. Some characters may be lost.", Severity.WARNING),
    WARNING_EXTRACTOR_UNKNOWNENC(8003, "extraction", "Unknown text encoding. Using encoding of template file.", Severity.WARNING),
    WARNING_RENDERER_DATALOAD(9001, "rendering", "Could not load part of XML data.", Severity.WARNING),
    /**
     * A single web warning at W10001; the next block starts at 11002, so W11001 is never produced.
     */
    WARNING_WEBCONNECTOR_TOOMANYREDIRECTION(10001, "web", "Too many redirections.", Severity.WARNING),

    WARNING_WEBCOMPREPL_LOSTCONNECTION(11002, "communication", "Lost connection to device.", Severity.WARNING),
    WARNING_WEBCOMPREPL_CANCELED(11003, "communication", "Canceled.", Severity.WARNING),
    WARNING_WEBCOMPPALMREPL_CANNOTCREATEFILE(12001, "communication", "Could not create file for database loaded from device.", Severity.WARNING),
    /**
     * OPF warnings W13001 and W13002; only the second text starts with a space.
     */
    WARNING_OPFPARSER_UNKNOWN_SOURCE_MEDIA_TYPE(13001, "opfparser", "the source media type is unknown, defaulting to text/x-oeb1-document", Severity.WARNING),
    WARNING_OPFPARSER_INVALID_HASREPLICAVIEW(13002, "opfparser", " The HasReplicaView Tag has an invalid value(allowed value is 'yes'), so not enabling the replicaView feature.", Severity.WARNING),
    /**
     * prcgen warnings W14001 to W14029 come first, and a second run begins at W14201 further down.
     */
    WARNING_PRCGEN_HYPERLINK_NOT_RESOLVED(14001, "prcgen", "Hyperlink not resolved:", Severity.WARNING),
    WARNING_PRCGEN_HYPERLINKS(14002, "prcgen", "Some hyperlinks could not be resolved.", Severity.WARNING),
    WARNING_PRCGEN_START_READING(14003, "prcgen", "The start reading location could not be resolved.", Severity.WARNING),
    WARNING_PRCGEN_EMPTY_KEY(14004, "prcgen", "encountered an empty idx:key tag.", Severity.WARNING),
    WARNING_PRCGEN_INFL_NAME_VALUE(14005, "prcgen", "Missing value attribute on <idx:iform> tag.", Severity.WARNING),
    WARNING_PRCGEN_NOINFL(14006, "prcgen", "No inflections found in inflections group tag <idx:infl>.", Severity.WARNING),
    WARNING_PRCGEN_ENTRY_NO_ORTH(14007, "prcgen", "encountered an idx:entry definition without an idx:orth parameter.", Severity.WARNING),
    WARNING_PRCGEN_IMAGE_RESIZED(14008, "prcgen", "Image has been resized:", Severity.WARNING),
    WARNING_PRCGEN_MEDIA_NOT_SPECIFIED(14009, "prcgen", "media file not specified", Severity.WARNING),
    WARNING_PRCGEN_MEDIA_FILE_NOT_FOUND(14010, "prcgen", "media file not found", Severity.WARNING),
    WARNING_PRCGEN_SOURCE_FILE_NOT_FOUND(14011, "prcgen", "Source file not found", Severity.WARNING),
    WARNING_PRCGEN_MEDIA_FILEFORMAT_NOT_SUPPORTED(14012, "prcgen", "media file format not supported", Severity.WARNING),
    WARNING_PRCGEN_MEDIA_SRC_IGNORED(14013, "prcgen", "media tags rely on the first src attribute only so ignoring", Severity.WARNING),
    WARNING_PRCGEN_MEDIA_FILE_TOO_BIG(14014, "prcgen", "media file too big", Severity.WARNING),
    WARNING_PRCGEN_IMAGE_INVALID(14015, "prcgen", "Image invalid and was not built with the book : ", Severity.WARNING),
    WARNING_PRCGEN_COVER_MISSING(14016, "prcgen", "Cover not specified", Severity.WARNING),
    WARNING_PRCGEN_COVER_NOT_FOUND(14017, "prcgen", "Cover file not found : ", Severity.WARNING),
    WARNING_PRCGEN_COVER_NOT_SUPPORTED(14018, "prcgen", "Cover invalid and was not built with the book : ", Severity.WARNING),
    WARNING_PRCGEN_COVER_TOO_SMALL(14019, "prcgen", "Cover is too small : ", Severity.WARNING),
    WARNING_EMPTY_METADATA_NAME(14020, "prcgen", "Metadata name is empty. Item is ignored", Severity.WARNING),
    WARNING_EMPTY_GUIDE_TITLE(14021, "prcgen", "Guide title is empty. Item is ignored", Severity.WARNING),
    WARNING_EMPTY_GUIDE_TYPE(14022, "prcgen", "Guide type is empty Item is ignored", Severity.WARNING),
    WARNING_GUIDE_ADDITION_FAILED(14023, "prcgen", "Failed to add the guide item to the book :", Severity.WARNING),
    WARNING_PRCGEN_LANGUAGE(14024, "prcgen", "Unrecognized language code in dc:Language metadata field.", Severity.WARNING),
    WARNING_PRCGEN_SPACE_AFTER_IDENTIFIER(14025, "prcgen", "A space has been found between an identifier and the separator character", Severity.WARNING),
    WARNING_PRCGEN_METADATA_TRUNCATED(14026, "prcgen", "Metadata Review or Description truncated. Metadata information (excluding cover) is limited to 30KB per book.", Severity.WARNING),
    /**
     * This one and WARNING_PRCGEN_CONTAINS_CFF_FONT pass the category 'prcfile' instead of
     * 'prcgen', while their code strings stay in the 14000 run.
     */
    WARNING_PRCGEN_UNABLE_TO_COMPRESS_FONT(14027, "prcfile", "Unable to compress the font resource : ", Severity.WARNING),
    WARNING_PRCGEN_RESOURCE_NOT_FOUND(14028, "prcgen", "Following file does not exist : ", Severity.WARNING),
    WARNING_PRCGEN_CONTAINS_CFF_FONT(14029, "prcfile", " CFF/Type1 (Postscript) embedded font included in your source may not render clearly on all Kindle readers. Please refer to Kindle Publishing Guidelines on the recommended usage of embedded fonts. Font File : ", Severity.WARNING),
    /**
     * The numbers jump from 14029 straight to 14201, and later from 14212 to 14214. The
     * constructor accepts any int, so these gaps just mean those code strings never occur.
     */
    WARNING_PRCGEN_NO_BREADTH(14201, "prcgen", "breadh attribute not specified in <mpb:slave-frame>", Severity.WARNING),
    WARNING_PRCGEN_NO_DISPLAY(14202, "prcgen", "display attribute not specified in <mpb:slave-frame>", Severity.WARNING),
    WARNING_PRCGEN_BAD_SCROLLING(14203, "prcgen", "bad scrolling attribute, valid values are: auto,no,yes,(empty), defaults to: no; in <mpb:slave-frame>", Severity.WARNING),
    WARNING_PRCGEN_BAD_USER_SELECTION(14204, "prcgen", "bad user-selection attribute, valid values are: yes,no,(empty), defaults to: no; in <mpb:slave-frame>", Severity.WARNING),
    WARNING_PRCGEN_SCRIPT_TYPE_JAVASCRIPT(14205, "prcgen", "only scripts with <script type=text/javascript> are supported", Severity.WARNING),
    WARNING_PRCGEN_MISSINGBAD_ASPCODEPAGE(14206, "aspparser", "ASP first line should contain 'Codepage=charset'", Severity.WARNING),
    WARNING_PRCGEN_COULDNOTDECODE(14207, "prcgen", "could not exactly decode HTML text to native encoding (only Western supported)", Severity.WARNING),
    WARNING_PRCGEN_MULTIPLESELECTION(14208, "prcgen", "multiple selection in <SELECT> is not yet supported", Severity.WARNING),
    WARNING_PRCGEN_BAD_DEVICEPROFILE(14209, "prcgen", "bad deviceprofile attribute, valid values are: all, pc, pda; defaults to: pc; in <mpb:slave-frame>", Severity.WARNING),
    WARNING_PRCGEN_SCRIPT_SYNTAX_ERROR(14210, "prcgen", "Some syntax error happened in a script (script will not execute).", Severity.WARNING),
    WARNING_PRCGEN_NOEMBEDSCRIPT(14211, "prcgen", "File outside of the OPF directory", Severity.WARNING),
    WARNING_PRCGEN_EMBEDDUPLICATE(14212, "prcgen", "Duplicate id used", Severity.WARNING),
    /**
     * The 27-character limit is part of the wording only; no check here reads it.
     */
    WARNING_PRCGEN_BOOKID_ALTERED(14214, "prcgen", "The database name (document identifier) should contain latin alphanumeric characters only, no spaces and be at most 27 characters long. Altered to:", Severity.WARNING),
    WARNING_PRCGEN_NESTED_FORM_NOT_SUPPORTED(14215, "prcgen", "nested <FORM> tags are not supported", Severity.WARNING),
    WARNING_PRCGEN_FORM_WITHOUT_NAME_ATTRIBUTE(14216, "prcgen", "<FORM> tag does not have a name attribute : tag will be ignored", Severity.WARNING),
    WARNING_PRCGEN_INPUT_WITHOUT_NAME_ATTRIBUTE(14217, "prcgen", "<INPUT>, <SELECT> or <TEXTAREA> tag does not have a name attribute : tag will be ignored", Severity.WARNING),
    WARNING_PRCGEN_NO_OPENED_FORM_FOR_INPUT(14218, "prcgen", "<INPUT> or <SELECT> tag does not have any <FORM> parent tag : tag will be ignored", Severity.WARNING),
    WARNING_PRCGEN_NO_CLOSED_FORM_WITHOUT_OPENED_FORM(14219, "prcgen", "</FORM> found without any previously opened <FORM> tag", Severity.WARNING),
    WARNING_PRCGEN_EXTERNAL_ANCHOR_NOT_UNIQUE(14220, "prcgen", "External anchor redefinition. The second external anchor will be ignored. External anchor names must be unique across the OPF publication. Name of the anchor: ", Severity.WARNING),
    WARNING_PRCGEN_FORM_NAME_NOT_UNIQUE(14221, "prcgen", "forms names must be unique among whole publication. Generating random name, scripts using old name will probably not work as expected. Following form name was already used: ", Severity.WARNING),
    WARNING_PRCGEN_DEFAULT_LOOKUP_NOTFOUND(14222, "prcgen", "The default lookup index you specified was not found:", Severity.WARNING),
    WARNING_PRCGEN_DEFAULT_LOOKUP_KEY_NOTFOUND(14223, "prcgen", "The default lookup key you specified was not found:", Severity.WARNING),
    WARNING_PRCGEN_INVALIDATAURI(14224, "prcgen", " invalid data uri", Severity.WARNING),
    /**
     * Index build warnings W15001 to W15011. The maximum lengths quoted in the texts are not
     * enforced by this enum.
     */
    WARNING_IDXBUILD_INFLRULE_TOO_LONG(15001, "index build", "inflection rule or rule group too long (max=255). Discarded.", Severity.WARNING),
    WARNING_IDXBUILD_STRING_TOO_LONG(15002, "index build", "string too long (max=255). Truncated.", Severity.WARNING),
    WARNING_IDXBUILD_USTRING_TOO_LONG(15003, "index build", "unicode string too long (max=127). Truncated.", Severity.WARNING),
    WARNING_IDXBUILD_LSTR_TOO_LONG(15004, "index build", "string too long (max=64k).", Severity.WARNING),
    WARNING_IDXBUILD_HTML_ENTITY(15005, "index build", "unsupported HTML entity or impossible to map the entity to the current encoding.", Severity.WARNING),
    WARNING_IDXBUILD_ENCODING(15006, "index build", "character encoding not supported, only characters lower than 127 will be handled.", Severity.WARNING),
    WARNING_IDXBUILD_LANG(15007, "index build", "language not supported. Using default collating order: english.", Severity.WARNING),
    WARNING_IDXBUILD_PHONETIC(15008, "index build", "language not supported. Using default phonetics for spellchecker: english.", Severity.WARNING),
    WARNING_IDXBUILD_UNDEFINED_ENTRY(15009, "index build", "The entry referenced in the extends attribute does not exist:", Severity.WARNING),
    WARNING_IDXBUILD_EMPTYINDEX(15010, "index build", "This index is empty and has been skipped.", Severity.WARNING),
    WARNING_IDXBUILD_PHON(15011, "index build", "Skipping spell checker info for this entry because it could not be phonetized:", Severity.WARNING),
    /**
     * Medical interaction warnings W16001 and W16002, whose category string matches
     * PRCGEN_MEDINTER and the INFO_MEDINTER entries.
     */
    WARNING_MEDINTER_NEW_DEF(16001, "prcgen/medic_interact", "Added a drug definition that did not exist previously (this should not happen).", Severity.WARNING),
    WARNING_MEDINTER_NEW_CLASS(16002, "prcgen/medic_interact", "Added a class definition that did not exist previously (this should not happen).", Severity.WARNING),
    /**
     * The text here is empty, yet the code string W17001 is built the same way as for any other
     * numbered constant.
     */
    WARNING_XMLMAKE_PLUGINWARNING(17001, "xmlmake plugin", "", Severity.WARNING),
    WARNING_WEBCOMPANION_BOTHPVLU(18001, "webcompanion", "both periodicity/validity and last-update used (incompatible options, ignoring periodicity/validity)", Severity.WARNING),

    /**
     * These two share one category string, with code strings W19001 and W19002.
     */
    WARNING_RANGENOTSUPPORTED(19001, "kindle", "Found UNICODE range is not supported on the Kindle: ", Severity.WARNING),

    WARNING_CHARACTERTESTFAILED(19002, "kindle", "Text is using one or more invalid characters", Severity.WARNING),
    
    /**
     * W20001, W21001 and W22001 each stand alone in their thousand; the next warnings jump to
     * 24001, so no W23xxx code is produced.
     */
    WARNING_SOURCE_ADDER_FAILED(20001, "SA", "SA failed",Severity.WARNING),
    
    WARNING_POSITION_MAP_BUILDER_FAILED(21001, "PositionMap", "Position map building failed",Severity.WARNING),
    WARNING_FRAGVAL_IMPROPER_IMAGE(22001, "FragValidator", "The image could not be generated properly", Severity.WARNING),
    
    /**
     * Page map warnings W24001 to W24003; the last text ends with ': '.
     */
    WARNING_PAGEMAP_FILE_LOAD_FAILED(24001, "pagemap","Could not load the page map input file",Severity.WARNING),
    WARNING_PAGEMAP_WRITE_FAILED(24002, "pagemap","Page map write failed",Severity.WARNING),
    WARNING_PAGEMAP_ENTRY_IGONERD(24003, "pagemap","Page map entry ignored for: ",Severity.WARNING),
    
    /**
     * SVG parser warnings W25001 and W25002, then a single parser8 warning at W26001.
     */
    WARNING_SVGPARSER_FILE_NOT_FOUND(25001, "svgparser", "SVG Parser could not find the referenced file",Severity.WARNING),
    WARNING_SVGPARSER_FILE_READ_FAILED(25002, "svgparser", "SVG Parser could not read the contents from the referenced file", Severity.WARNING),
    WARNING_PARSER8_INDEX_NOT_SUPPORTED(26001, "parser8", "Index not supported for enhanced mobi.", Severity.WARNING),
    /**
     * HTML processor warnings W27001 to W27004 and W28001 to W28004. Some texts start with a space
     * and some do not, and getMessage keeps each as written.
     */
    WARNING_UNSUPPORTED_TAG_DELETE(27001, "htmlprocessor", " HTML tag specified in content is not supported by Kindle readers. Removing the tag", Severity.WARNING),
    WARNING_UNSUPPORTED_TAG_ATTRIBUTE_DELETE(27002, "htmlprocessor", " HTML attribute specified in content is not supported by Kindle readers. Removing the attribute", Severity.WARNING),
    WARNING_UNSUPPORTED_TAG_REPLACE(27003, "htmlprocessor", " HTML tag specified in content is not supported by Kindle readers. Replacing the tag", Severity.WARNING),
    WARNING_UNSUPPORTED_TAG(27004, "htmlprocessor", "HTML tag specified in content is not supported by Kindle readers. Please do not use", Severity.WARNING),
    WARNING_UNSUPPORTED_STYLE_DELETE(28001, "htmlprocessor", " CSS style specified in content is not supported by Kindle readers. Removing the CSS property", Severity.WARNING),
    WARNING_UNSUPPORTED_STYLE(28002, "htmlprocessor", " CSS style specified in content is not supported by Kindle readers. Please do not use", Severity.WARNING),
    WARNING_UNSUPPORTED_STYLE_BY_VALUE(28003, "htmlprocessor", "Value specified for CSS property in content is not supported by Kindle readers. Please refer Kindle Publishing Guidelines about usage of", Severity.WARNING),
    WARNING_UNSUPPORTED_ABSOLUTE_VALUE(28004, "htmlprocessor", " Absolute value specified for CSS property in content is not supported by Kindle readers. Please use % or refer Kindle Publishing Guidelines about usage of property:", Severity.WARNING),

    /**
     * The text is a single space, like several error entries. Inputpreprocessor warnings continue
     * through W29010.
     */
    WARNING_INPUTPREPROCESSOR_TIDY_WARN(29001, "inputpreprocessor", " ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_TOO_MANY_TIDY_WARN(29002, "inputpreprocessor", "Too many instances of malformed HTML detected while cleaning the file", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_CLOSING_TAG1(29003, "inputpreprocessor", " Closed unclosed tag: ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_CLOSING_TAG2(29004, "inputpreprocessor", " Forcefully closed opened Tag: ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_DISCARD_REP_TAG(29005, "inputpreprocessor", " Discarded repeated tag: ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_REJECT_TAG(29006, "inputpreprocessor", " Tag rejected: ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_REJECT_UNKNOWN_TAG(29007, "inputpreprocessor", " Rejected unknown tag: ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_REJECT_TAG_BAD_USAGE(29008, "inputpreprocessor", " Tag rejected due to improper usage: ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_REJECT_TAG_BAD_NESTING(29009, "inputpreprocessor", " Tag rejected due to improper nesting: ", Severity.WARNING),
    WARNING_INPUTPREPROCESSOR_REJECT_TAG_BAD_SCOPE(29010, "inputpreprocessor", " Tag rejected due to being used in unauthorized scope: ", Severity.WARNING),
    /**
     * The only NCX builder warning, W30001.
     */
    WARNING_NCX_OVERLAPPING_NAV_POINTS(30001, "NCXBuilder", " An overlapping subsequent nav point found for the nav point: ", Severity.WARNING),


    /**
     * The last warning group, W31001 to W31005, after which the information block starts.
     */
    WARNING_XMDF_XSLT_PROCESSOR(31001, "xmdfprocessor", "Internal Warning occured while parsing for conversion.", Severity.WARNING),
    WARNING_XMDF_XSLT_UNKNOWN_TAG(31002, "xmdfprocessor", " Ignoring the unsupported tag: ", Severity.WARNING),
    WARNING_XMDF_XSLT_UNKNOWN_ATTR(31003, "xmdfprocessor", " Ignoring the unsupported attribute: ", Severity.WARNING),
    WARNING_XMDF_GAIJI_QUALITY(31004, "xmdfprocessor", " Gaiji image quality is smaller than expected size of 64x4. ", Severity.WARNING),
    WARNING_XMDF_XSLT_MISSING_REQUIRED_ATTR(31005, "xmdfprocessor", " Tag missing mandatory atrributes: ", Severity.WARNING),

/////////////////////////////////////////////////////////////////////////////////////////
//
//    I N F O R M A T I O N   M E S S A G E S
//
/////////////////////////////////////////////////////////////////////////////////////////

    INFO_PRCGEN_PARSING_FILECOUNT(1002, "prcgen", "Parsing files", Severity.INFO),
    /**
     * The information block opens with INFO_PRCGEN_PARSING_FILECOUNT just above at 1002.
     * Severity.INFO gives the letter I, so I1002 sits beside E1002 and W1002 as three distinct
     * code strings.
     */
    INFO_PRCGEN_PARSING_FILE(1003, "prcgen", "Parsing file", Severity.INFO),
    INFO_PRCGEN_INTRODUCED_ENTITIES(1004, "prcgen", "Introduced some entities to avoid character loss", Severity.INFO),
    INFO_PRCGEN_MERGING_FILE(1005, "prcgen", "Merging file", Severity.INFO),
    INFO_PRCGEN_RESOLVING_HYPERLINKS(1006, "prcgen", "Resolving hyperlinks", Severity.INFO),
    INFO_PRCGEN_RESOLVING_MEDIAIDLINKS(1007, "prcgen", "Resolving mediaidlinks", Severity.INFO),
    INFO_PRCGEN_RESOLVING_START_READING(1008, "prcgen", "Resolving start reading location", Severity.INFO),
    INFO_PRCGEN_RESOLVING_GUIDELINKS(1009, "prcgen", "Resolving guide items", Severity.INFO),
    INFO_PRCGEN_WRITING_HYPERLINKS(1010, "prcgen", "Writing hyperlinks", Severity.INFO),
    INFO_PRCGEN_WRITING_MEDIAIDLINKS(1011, "prcgen", "Writing mediaidlinks", Severity.INFO),
    INFO_PRCGEN_INFL(1012, "prcgen/inflections", "Compiling inflections", Severity.INFO),
    INFO_PRCGEN_MERGING_IMAGE(1013, "prcgen", "Converting and merging image file", Severity.INFO),
    INFO_PRCGEN_MERGING_MEDIA(1014, "prcgen", "Converting and merging media file", Severity.INFO),
    INFO_PRCGEN_BUILDING_PRC(1015, "prcgen", "Building PRC file", Severity.INFO),
    INFO_PRCGEN_BUILDING_ENHANCED_PRC(1016, "prcgen", "Building enhanced PRC file", Severity.INFO),
    /**
     * The text ends with 'record count: ', a lead-in whose trailing space getMessage preserves.
     */
    INFO_PRCGEN_BUILDING_PRC_RECORDCOUNT(1017, "prcgen", "Building PRC file, record count: ", Severity.INFO),
    INFO_PRCGEN_BUILDING_PRC_RECORD(1018, "prcgen", "Building PRC file record", Severity.INFO),
    INFO_PRCGEN_BUILDING_INDEX_RECORD(1019, "prcgen", "Building index into record", Severity.INFO),
    INFO_PRCGEN_BUILDING_INFL_INDEX_RECORD(1020, "prcgen", "Building inflexions into record", Severity.INFO),
    INFO_PRCGEN_BUILDING_TYPE_INDEX_RECORD(1021, "prcgen", "Building naming index into record", Severity.INFO),
    INFO_PRCGEN_BUILDING_KEY_INDEX_RECORD(1022, "prcgen", "Building foreign key index into record", Severity.INFO),
    INFO_PRCGEN_BUILDING_MEDINTER_IDX_RECORD(1023, "prcgen/medic_interact", "Building medical interactions database part into record", Severity.INFO),
    INFO_PRCGEN_INDEX_TYPE_DB_UTF16(1024, "prcgen", "Unicode index using double-byte utf-16 encoding", Severity.INFO),
    INFO_PRCGEN_INDEX_TYPE_SB_UTF16(1025, "prcgen", "Unicode index using optimized single-byte utf-16 encoding", Severity.INFO),
    INFO_PRCGEN_INDEX_TYPE_UTF8(1026, "prcgen", "Unicode index using utf-8 encoding", Severity.INFO),
    INFO_PRCGEN_INDEX_TYPE_WESTERN(1027, "prcgen", "Index uses western (windows-1252) encoding", Severity.INFO),
    INFO_OPF_OUTPUT_ENCODING_OVERLOOKED(1028, "prcgen", "The output book encoding specified in the opf file will be dishonored", Severity.INFO),
    INFO_PRCGEN_DEFAULT_LOOKUP_INDEX(1029, "prcgen", "The default lookup index is:", Severity.INFO),
    INFO_PRCGEN_DEFAULT_LOOKUP_KEY(1030, "prcgen", "The default lookup key is:", Severity.INFO),
    INFO_PRCGEN_SAVING_PRC(1031, "prcgen", "Saving PRC file", Severity.INFO),
    /**
     * The completion and failure entries from 1032 to 1038 all pass Severity.INFO, including the
     * texts that report a failed build, so getType returns INFO with level 0 for them.
     */
    INFO_PRCGEN_COMPLETE(1032, "prcgen", "PRC built successfully", Severity.INFO),
    INFO_PRCGEN_COMPLETE_WITH_WARNINGS(1033, "prcgen", "PRC built with WARNINGS!", Severity.INFO),
    INFO_PRCGEN_FAILED(1034, "prcgen", "PRC build failed because of errors!", Severity.INFO),
    INFO_PRCGEN_SAVING_MOBI(1035, "prcgen", "Saving Mobi file", Severity.INFO),
    INFO_PRCGEN_MOBI_COMPLETE(1036, "prcgen", "Mobi file built successfully", Severity.INFO),
    INFO_PRCGEN_MOBI_COMPLETE_WITH_WARNINGS(1037, "prcgen", "Mobi file built with WARNINGS!", Severity.INFO),
    INFO_PRCGEN_MOBI_FAILED(1038, "prcgen", "MOBI file could not be generated because of errors!", Severity.INFO),
    INFO_PRCGEN_COMPRESS_PERCENT(1039, "prcgen", "Final stats - text compressed to (in % of original size):", Severity.INFO),
    INFO_PRCGEN_FILEID(1040, "prcgen", "The document identifier is:", Severity.INFO),
    INFO_PRCGEN_VERSION(1041, "prcgen", "The file format version is V", Severity.INFO),
    INFO_PRCGEN_CHILDMERGE(1042, "prcgen", "Parsing child file for merging", Severity.INFO),
    INFO_PRCGEN_CHILDBUILD(1043, "prcgen", "Building independent child file", Severity.INFO),
    INFO_PRCGEN_RECORDSIZE(1044, "prcgen", "Uncompressed record size: ", Severity.INFO),
    INFO_PRCGEN_UNICODERANGES(1045, "prcgen", "Computing UNICODE ranges used in the book", Severity.INFO),
    INFO_PRCGEN_UNICODERANGE(1046, "prcgen", "Found UNICODE range: ", Severity.INFO),
    INFO_PRCGEN_METADATA_ADDED(1047, "prcgen", "Added metadata ", Severity.INFO),
    INFO_PRCGEN_UNPACKING_EPUB_FILE(1048, "prcgen", "Unpacking ePub file", Severity.INFO),
    INFO_PRCGEN_BUILDING_TOC(1049, "prcgen", "Building table of content", Severity.INFO),
    INFO_PRCGEN_BUILDING_PARSEBACK_INFO(1050, "prcgen", "Compiling HTML Parser restart information", Severity.INFO),
    INFO_PRCGEN_STYLE_TAG_NOT_CLOSED(1051, "prcgen", "Style tag not closed appropriately in the HTML file: ", Severity.INFO),
    INFO_PRCGEN_HTML_COVER_IGNORED(1052, "prcgen", " Kindle support cover images but does not support cover HTML. Hence using the cover image specified and suppressing cover HTML in content.", Severity.INFO),
    INFO_PRCGEN_UNPACKING_ZIP_FILE(1053, "prcgen", " unpacking zip file", Severity.INFO),

    /**
     * Each label after 'Final stats - ' is padded with spaces to nine characters: 'TEXT:' gets
     * four spaces, 'FRAMES:' two, and 'PICTURES:' none. Trimming these texts would therefore
     * change their width.
     */
    INFO_PRCGEN_STATS_TEXT(2001, "prcgen", "Final stats - TEXT:    ", Severity.INFO),
    INFO_PRCGEN_STATS_EMBED(2002, "prcgen", "Final stats - PICTURES:", Severity.INFO),
    INFO_PRCGEN_STATS_INDEX(2003, "prcgen", "Final stats - INDEXES: ", Severity.INFO),
    INFO_PRCGEN_STATS_TRAIL(2004, "prcgen", "Final stats - TRAILING:", Severity.INFO),
    INFO_PRCGEN_STATS_FRAME(2005, "prcgen", "Final stats - FRAMES:  ", Severity.INFO),
    INFO_PRCGEN_STATS_OTHER(2006, "prcgen", "Final stats - OTHER:   ", Severity.INFO),
    INFO_PRCGEN_STATS_ALL(2007, "prcgen", "Final stats - TOTAL:   ", Severity.INFO),

    /**
     * These four texts are padded to the same length of 42 characters. For example, 'Of which
     * rules used only once or twice:' is 39 characters plus three trailing spaces.
     */
    INFO_PRCGEN_INFL_N_RULES(3001, "prcgen/inflections", "Number of new <idx:infl> inflection rules:", Severity.INFO),
    INFO_PRCGEN_INFL_N12_RULES(3002, "prcgen/inflections", "Of which rules used only once or twice:   ", Severity.INFO),
    INFO_PRCGEN_INFL_N_GROUPS(3003, "prcgen/inflections", "Number of inflection rule groups:         ", Severity.INFO),
    INFO_PRCGEN_INFLV1_N_RULES(3004, "prcgen/inflections", "Number of old (infl=) inflection rules:   ", Severity.INFO),
    /**
     * Compression information messages run I4001, I4002 and then I4004 to I4007. The pass limit is
     * text only.
     */
    INFO_HUFFDIC_STRSEARCH(4001, "prcgen/compress", "Compiling source text for compression (4096 passes max). Pass", Severity.INFO),
    INFO_HUFFDIC_COMPRESSPASS(4002, "prcgen/compress", "Compression pass", Severity.INFO),
    INFO_HUFFDIC_HUFFCODE_TOO_SMALL(4004, "prcgen/compress", "Advanced compression impossible because file is too small. Performing DOC compression instead.", Severity.INFO),
    INFO_HUFFDIC_DECODE_CHECK_OK(4005, "prcgen/compress", "Advanced compression successful (decoded and verified).", Severity.INFO),
    INFO_HUFFDIC_COMPRESS_PERCENT(4006, "prcgen/compress", "Text compressed to (in % of original size):", Severity.INFO),
    INFO_HUFFDIC_COMPRESS_DICSTAT(4007, "prcgen/compress", "Compression dictionary statistics:", Severity.INFO),

    /**
     * Medical interaction progress messages I5001 to I5005.
     */
    INFO_MEDINTER_BUILD_DEF_ALONE(5001, "prcgen/medic_interact", "Drug definitions database will be built into a separate table.", Severity.INFO),
    INFO_MEDINTER_BUILD_DEF_MERGE(5002, "prcgen/medic_interact", "Drug definitions database will be merged into an existing table.", Severity.INFO),
    INFO_MEDINTER_BUILD_INTER_ALONE(5003, "prcgen/medic_interact", "Drug interactions database will be built into a separate table.", Severity.INFO),
    INFO_MEDINTER_BUILD_INTER_MERGE(5004, "prcgen/medic_interact", "Drug interactions database will be merged into an existing table.", Severity.INFO),
    INFO_MEDINTER_SUCCESS(5005, "prcgen/medic_interact", "Medical interactions database built successfully.", Severity.INFO),
    /**
     * Office component messages I6001 to I6003; the first text ends with ': '.
     */
    INFO_OFFICECOMP_EXPORTING_FILECOUNT(6001, "officecomp", "Exporting count : ", Severity.INFO),
    INFO_OFFICECOMP_EXPORTING_FILE(6002, "officecomp", "Exporting", Severity.INFO),
    INFO_OFFICECOMP_APPLYING_STYLESHEET(6003, "officecomp", "Applying stylesheet", Severity.INFO),

    /**
     * I7001 and I7002. The plugin entry has an empty text but still gets its code string.
     */
    INFO_XMLMAKE_ITEMBUILD(7001, "xmlmake", "Built item ", Severity.INFO),
    INFO_XMLMAKE_PLUGININFO(7002, "xmlmake plugin", "", Severity.INFO),
    /**
     * This group starts at 8000 rather than 8001, giving I8000, I8001 and I8002.
     */
    INFO_PAGEMAP_MAP_NOT_FOUND(8000, "pagemap","No Page map found in the book",Severity.INFO),
    INFO_TOC_NCX_NAV_MAP_NOT_FOUND(8001, "prcgen", "The <navMap> tag not found in the ncx file.", Severity.INFO),
    INFO_TOC_NCX_NAV_POINT_NOT_FOUND(8002, "prcgen", "Atleast one <navPoint> tag must be there in ncx file.", Severity.INFO),
    /**
     * Option messages pass an empty category and run I9001 to I9008, then I9013 to I9026. 9009 to
     * 9012 are not used.
     */
    INFO_KINDLEGEN_IMG_SIZE_KEPT(9001, "", "option: -preserve_img: Original Image size will be preserved", Severity.INFO),
    INFO_KINDLEGEN_MAX_IMG_SIZE64(9002, "", "option: -image64K: The maximum size of the image is restricted to 64K", Severity.INFO),
    INFO_KINDLEGEN_MAX_IMG_SIZE128(9003, "", "option: -image128K: The maximum size of the image is restricted to 128K", Severity.INFO),
    INFO_KINDLEGEN_IMG_GIF(9004, "", "option: -gif: gif Image conversion (no jpeg)", Severity.INFO),
    INFO_KINDLEGEN_COMPR_NO(9005, "", "option: -c0: no compression", Severity.INFO),
    INFO_KINDLEGEN_COMPR_C1(9006, "", "option: -C1 : Standard DOC compression", Severity.INFO),
    INFO_KINDLEGEN_COMPR_C2(9007, "", "option: -C2 : Kindle Huffdic compression", Severity.INFO),
    INFO_KINDLEGEN_ALLSCRIPT(9008, "", "option: -allscript: Authorize all scripting", Severity.INFO),
    INFO_KINDLEGEN_WESTERN(9013, "", "option: -western: Forced Windows-1252 output", Severity.INFO),
    INFO_KINDLEGEN_VERBOSE(9014, "", "option: -verbose: verbose output", Severity.INFO),
    INFO_KINDLEGEN_NOPARSEBACK(9015, "", "option: -noparseback: Parse back won't be built", Severity.INFO),
    INFO_KINDLEGEN_XOPF_REG_PASS(9016, "", "option: -regserver: The XOPFPlugin type library has been registered", Severity.INFO),
    INFO_KINDLEGEN_XOPF_UNREG_PASS(9017, "", "option: -unregserver: The XOPFPlugin type library has been unregistered", Severity.INFO),
    INFO_KINDLEGEN_NO_SOURCE_ADDED(9018, "", "option: -donotaddsource: Source files will not be added", Severity.INFO),
    INFO_KINDLEGEN_SKIP_CONTENT_CLEAN_UP(9019, "", "option: (hidden) Skip the HTML cleanup", Severity.INFO),
    INFO_KINDLEGEN_WANT_POSMAP(9020, "", "option: (hidden) creates json position map file for debugging purpose.", Severity.INFO),
    INFO_KINDLEGEN_MOBI7_OPTION(9021, "", "option: (hidden) creates mobi for older devices.", Severity.INFO),
    INFO_KINDLEGEN_MANUAL_FRAGMENT(9022, "", "option: (hidden) Using manual(tag based) fragmentation mode for building Webkit reader compatible mobi.", Severity.INFO),
    INFO_KINDLEGEN_WEBKIT_MODE(9023, "", "option: (hidden) Webkit reader Compatible mobi will be built", Severity.INFO),
    INFO_KINDLEGEN_FRAGMENT_SIZE(9024, "", "option: (hidden) fragsize", Severity.INFO),
    INFO_KINDLEGEN_CUSTOM_IMAGE_SIZE(9025, "", "option: (hidden) custom image size will be used for resizing", Severity.INFO),
    INFO_KINDLEGEN_AMAZON_CREATOR(9026, "", "option: (hidden) amazon creator tool or pipeline", Severity.INFO),

    INFO_CSSPARSER_INVALID_DECLARATION(10001, "cssparser", "Invalid character found when parsing a declaration part of the CSS", Severity.INFO),
    INFO_CSSPARSER_IGNORE_ATRULE(10002, "cssparser", "The at rules (starting with @) are ignored", Severity.INFO),
    INFO_CSSPARSER_ATRULE_FORMS_LOOP(10003, "cssparser", "Importing css files forms loop, skipping...", Severity.INFO),
    INFO_CSSPARSER_OTHER_ATRULES_NOT_SUPPORTED(10004, "cssparser", "@rules other than @import, @charset and @font-face are not supported.", Severity.INFO),
    INFO_CSSPARSER_CSS_FILE_NOT_FOUND(10005, "cssparser", "CSS file not found", Severity.INFO),
    INFO_CSSPARSER_INVALID_URL_SYNTAX(10006, "cssparser", "Invalid syntax for url(), ignoring the URI.", Severity.INFO),
    INFO_CSS_ATFONTFACE_INVALID_FORMAT(10007, "@font-face", "format() can not be empty.", Severity.INFO),
    INFO_CSS_ATFONTFACE_INVALID_LOCAL(10008, "@font-face", "local() can not have more than a single value", Severity.INFO),
    INFO_CSS_ATFONTFACE_INVALID_SRC(10009, "@font-face", "src declaration for atfontface is improper. It should start with url() or local() keyword. Should not have any other keyword than url(), local(), format()", Severity.INFO),
    INFO_UNABLE_TO_PROCESS_RESOURCE(10010,"cssparser", "Internal error occured. Unable to process the resource name", Severity.INFO),
    INFO_CSS_FONTFACE_INVALID_DECLARATION(10012, "cssparser", "@font-face should have both font-family and src declaration. Check the font face declaration in the css style:", Severity.INFO),

    /**
     * The space before the opening parenthesis is only source formatting and does not affect the
     * constant, whose code string is I11001.
     */
    INFO_BASIC_XSLPARSER_FILE_NOT_FOUND (11001, "xslparser", "XSL Parser could not find the referenced file", Severity.INFO),

    /**
     * I12001 and I13001; the latter text is a single space.
     */
    INFO_PARSER8_SUPPRESSED(12001, "parser8", "Enhanced mobi generation suppressed.", Severity.INFO),
    INFO_INPUT_PREPROCESSOR_TIDY_INFO(13001, "inputpreprocessor", " ", Severity.INFO),

    /**
     * The last numbered group, I16001 and I16002.
     */
    INFO_XMDF_XSLT_PROCESSOR(16001, "xmdfprocessor", " ", Severity.INFO),
    INFO_INTER_SUCCESSFULL(16002, "xmdfprocessor", " Intermediate file generation succesfull.", Severity.INFO),
    /**
     * These two are declared after I16002 but use 15000 and 15001. ordinal() and values() follow
     * declaration order, not the number, so anything that sorts by code must parse the number
     * instead of relying on ordinal.
     */
    INFO_MOBI7_DELIVERABLE_FILE_SIZE(15000, "prcgen", "  Approximate Standard Mobi Deliverable file size : ", Severity.INFO),
    INFO_KF8_DELIVERABLE_FILE_SIZE(15001, "prcgen", "  Approximate KF8 Deliverable file size : ", Severity.INFO),



/////////////////////////////////////////////////////////////////////////////////////////
//
//    C O M P A R I S O N   M E S S A G E S
//
/////////////////////////////////////////////////////////////////////////////////////////

    INFO_MOBITOOL_FILE_SECURED("OK: secured file", Severity.INFO),
    /**
     * The comparison constants begin with INFO_MOBITOOL_FILE_SECURED just above. They pass only a
     * text and a Severity, so Java picks the two-argument constructor; getCodeString returns null
     * for each of them and getComparisonPrefix returns their text.
     */
    INFO_MOBITOOL_FILE_UPGRADED("OK: Upgraded version of file", Severity.INFO),
    INFO_MOBITOOL_FILE_UPGRADED_AND_TESTED("TESTED OK: Upgraded version of file:", Severity.INFO),
    /**
     * The ERROR_ comparison entries pass Severity.ERROR. The digit count, voucher minimum and byte
     * size inside their texts are wording only and are checked nowhere in this enum.
     */
    ERROR_MOBITOOL_INVALID_KEY_SIZE("Error: key must be exactly 32 hexadecimal digits.", Severity.ERROR),
    ERROR_MOBITOOL_FILENOT_FOUND("Error: file not found: ", Severity.ERROR),
    ERROR_MOBITOOL_INVALID_NUMBER_OF_VOUCHER("Error: the minimum number of vouchers is 6.", Severity.ERROR),
    /**
     * The semicolon ends the constant list; everything after it is the nested Severity type,
     * fields, constructors and getters shared by every constant.
     */
    ERROR_MOBITOOL_INVALID_EXTRAHEADER_SIZE("Error: the minimum extra header data size is 2048 bytes.", Severity.ERROR);



    /**
     * Three fixed levels, each with a numeric level, a one-letter mnemonic and a display name.
     * Levels are 0 for INFO, 1 for WARNING and 2 for ERROR, so a larger getLevel value means a
     * more serious message. The mnemonic is the letter that the numbered MessageCode constructor
     * puts before the code number.
     */
    public static enum Severity{
        /**
         * Declared from most to least severe, so the ordinal runs opposite to the level: ERROR has
         * ordinal 0 but level 2. Enum compareTo follows the ordinal, so code that ranks severities
         * should compare getLevel instead.
         */
        ERROR(2,"E","Error"),
        WARNING(1,"W","Warning"),
        INFO(0,"I","Info");
        /**
         * Severity fields are final and set once in the constructor, so a level's number, letter
         * and name cannot change at run time.
         */
        private final int m_level;
        private final String m_levelMnemonic;
        private final String m_levelName;

        /**
         * Called once for each of the three constants during class initialisation, storing the
         * three arguments unchanged.
         */
        private Severity(int level,String levelMnemonic,String levelName){
            m_level = level;
            m_levelMnemonic = levelMnemonic;
            m_levelName = levelName;
        }

        /**
         * @return the level
         */
        public int getLevel() {
            // Returns 2, 1 or 0 for ERROR, WARNING or INFO. This is the value to compare when
            // filtering messages by threshold.
            return m_level;
        }

        /**
         * @return the levelMnemonic
         */
        public String getLevelMnemonic() {
            // Returns E, W or I. MessageCode reads this while building each numbered code string,
            // so changing a letter here changes every code string of that severity.
            return m_levelMnemonic;
        }

        /**
         * Returns the display name 'Error', 'Warning' or 'Info', which is distinct from both the
         * mnemonic and the constant's name().
         */
        public String getDetailedLevel(){
            return this.m_levelName;
        }



    }

    /**
     * Set only by the two-argument constructor. It is null for every numbered constant, so a
     * non-null value marks a comparison message.
     */
    private final String m_comparisonPrefix;
    /**
     * Built by the four-argument constructor from mnemonic and number, such as W3002 for
     * WARNING_PARSER_UNCLOSEDNODE, and null for comparison constants.
     */
    private final String m_codeString;
    /**
     * The text returned by getMessage. For comparison constants it is the same string as the
     * prefix.
     */
    private final String m_message;
    /**
     * Every constant shown passes a Severity, so this field is never null and getType always has a
     * value.
     */
    private final Severity m_type;

    /**
     * Builds a numbered message. The category argument is accepted here, and the number is folded
     * into the code string rather than kept on its own.
     */
    private MessageCode(int code,String category, String message,Severity severity)
    {
        m_message = message;
        m_type = severity;
        // This line must stay after the assignment of m_type, because it reads the mnemonic
        // through that final field; Java rejects reading it before assignment. Example: code 100
        // with Severity.ERROR gives "E" + 100, which is "E100".
        m_codeString = m_type.getLevelMnemonic()+ code;
        // Explicit null here keeps getComparisonPrefix returning null for numbered messages, so a
        // null prefix reliably means a numbered constant.
        m_comparisonPrefix = null;
    }

    /**
     * Builds a comparison message with no number. It is chosen over the four-argument constructor
     * purely by the argument list (String, Severity).
     */
    private MessageCode(String prefix, Severity severity)
    {
        m_comparisonPrefix = prefix;
        // Message and prefix refer to the same string, so for these constants getMessage and
        // getComparisonPrefix return equal values.
        m_message = m_comparisonPrefix;
        m_type = severity;
        // A null code string marks the constant as a comparison message; callers of getCodeString
        // must handle null for these seven entries.
        m_codeString = null;
    }

    /**
     * @return Text of the message
     */
    public String getMessage() {
        // Returns the stored text verbatim, including any leading or trailing spaces, single-space
        // texts or empty text.
        return m_message;
    }

    /**
     * Non-null only for the seven comparison constants declared at the end of the list.
     */
    public String getComparisonPrefix() {
        return m_comparisonPrefix;
    }

    /**
     * @return UID of the message
     */
    public String getCodeString() {
        // Returns the letter-plus-number code such as E21001 for numbered constants, and null for
        // comparison constants.
        return m_codeString;
    }

    /**
     * Returns the Severity passed at construction, from which getLevel, getLevelMnemonic and
     * getDetailedLevel can be read.
     */
    public Severity getType()
    {
        return m_type;
    }
}
