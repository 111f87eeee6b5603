// Stand-in for the HTML preprocessor that PhantomJS (scripts/main.js) or Node with the Chromium
// wrapper (scripts/chromium-wrapper.js) runs: an outside program, a browser-based renderer, that
// is not here. It lays nothing out. Each "inputHtml" of the input's "htmlFiles" is written to its
// "outputHtml" with every element's style attribute holding what the converter reads from the
// renderer: the element's CSS display (the HTML default for its tag), the default vertical-align
// and font size of sup and sub, the default list-style-type of ol (decimal) and ul (disc), its
// direction from a dir attribute, then the declarations of the page's linked and embedded
// stylesheets whose selector is a plain tag, .class, tag.class or #id and matches it, then its own
// style attribute, with the shorthands margin, padding, border, border-top, -right, -bottom, -left,
// -width, -style and -color and list-style given as their longhands, as in a browser's computed
// style (see longhands), and a font size in px or pt given in em of the parent's. Its
// computedstyle attribute holds its font size in px (BASE_FONT_SIZE at the root), a table cell's
// width (the table's width in px, else PAGE_WIDTH, shared among its columns) and an
// inline svg's width and height (its attributes, else its viewBox). A row directly in a table is
// put in a tbody, as an HTML parser does. The metrics file ("metricsFilePath") lists every page
// with the @font-face rules of its stylesheets (the font's url relative to the page), no errors,
// no feature data and no unsupported media queries ("unsupListOfMQs", one empty list).
// Usage: preprocess.js INPUT_JSON [OUTPUT_JSON].
'use strict';
const fs = require('fs');
const path = require('path');

const PAGE_WIDTH = 800;
const BASE_FONT_SIZE = 16;
const BLOCK = ['html', 'body', 'div', 'p', 'h1', 'h2', 'h3', 'h4', 'h5', 'h6', 'ul', 'ol', 'dl', 'dt', 'dd',
  'blockquote', 'pre', 'section', 'article', 'aside', 'nav', 'header', 'footer', 'figure', 'figcaption',
  'hr', 'address', 'main', 'center'];
const DISPLAY = { li: 'list-item', table: 'table', caption: 'table-caption', tr: 'table-row',
  thead: 'table-header-group', tbody: 'table-row-group', tfoot: 'table-footer-group', td: 'table-cell',
  th: 'table-cell', col: 'table-column', colgroup: 'table-column-group', head: 'none', title: 'none',
  style: 'none', script: 'none', link: 'none', meta: 'none' };
const VOID = ['area', 'base', 'br', 'col', 'embed', 'hr', 'img', 'input', 'link', 'meta', 'param', 'source',
  'track', 'wbr'];
const HEADING_EM = { h1: 2, h2: 1.5, h3: 1.17, h4: 1, h5: 0.83, h6: 0.67 };
// A browser's defaults for sup and sub, font-size "smaller" computed as the parent's over 1.2.
const RAISED = { sup: 'super', sub: 'sub' };
// A browser's default list-style-type of ol and ul.
const LIST_TYPE = { ol: 'decimal', ul: 'disc' };
const TAG = /<(\/?)([A-Za-z][\w:.-]*)((?:\s+[^\s=>]+\s*=\s*(?:"[^"]*"|'[^']*'))*)\s*(\/?)>/g;

// The stylesheets a page links or embeds, in document order: [css text, file it was read from].
function readSheets(html, file) {
  const sheets = [];
  const re = /<link\b[^>]*href="([^"]+\.css)"[^>]*>|<style\b[^>]*>([\s\S]*?)<\/style>/gi;
  let m;
  while ((m = re.exec(html)) !== null) {
    if (m[1] === undefined) {
      sheets.push([m[2], file]);
    } else {
      const css = path.resolve(path.dirname(file), decodeURIComponent(m[1].split('#')[0]));
      sheets.push([fs.existsSync(css) ? fs.readFileSync(css, 'utf8') : '', css]);
    }
  }
  return sheets.map((s) => [s[0].replace(/\/\*[\s\S]*?\*\//g, ''), s[1]]);
}

// The rules of the sheets, @-rules left out: [selector, declarations].
function readRules(sheets) {
  const rules = [];
  for (const [text] of sheets) {
    const css = text.replace(/@[^{;]*(\{[^{}]*(\{[^}]*\}[^{}]*)*\}|;)/g, '');
    const ruleRe = /([^{}]+)\{([^}]*)\}/g;
    let r;
    while ((r = ruleRe.exec(css)) !== null) {
      r[1].split(',').forEach((sel) => rules.push([sel.trim(), r[2]]));
    }
  }
  return rules;
}

// The @font-face rules of the sheets, as the converter reads them.
function readFontFaces(sheets, page) {
  const faces = [];
  for (const [text, file] of sheets) {
    const re = /@font-face\s*\{([^}]*)\}/gi;
    let m;
    while ((m = re.exec(text)) !== null) {
      const decls = parseDeclarations(m[1]);
      const url = /url\(\s*(['"]?)([^'")]+)\1\s*\)/.exec(decls.get('src') || '');
      const font = url && path.resolve(path.dirname(file), decodeURIComponent(url[2]));
      faces.push({ fontFamily: (decls.get('font-family') || '').replace(/^(['"])(.*)\1$/, '$2'),
        src: font ? 'url("' + path.relative(path.dirname(page), font).split(path.sep).join('/') + '")' : '',
        fontStyle: decls.get('font-style') || '', fontWeight: decls.get('font-weight') || '',
        fontStretch: decls.get('font-stretch') || '', cssPath: file });
    }
  }
  return faces;
}

// A browser's computed style holds longhands only: margin, padding, border-width, -style and -color
// give their four sides (1 to 4 values: top, right, bottom, left); border and border-top, -right,
// -bottom and -left give each side's width, style and color, the omitted ones medium, none and
// currentcolor, a width of 0px where the style is none or hidden; thin, medium and thick are in px;
// list-style gives list-style-type (the type given, else none if given, else disc) and, where
// given, -position and -image.
const SIDES = ['top', 'right', 'bottom', 'left'];
const BORDER_STYLES = ['none', 'hidden', 'dotted', 'dashed', 'solid', 'double', 'groove', 'ridge', 'inset', 'outset'];
const BORDER_WIDTHS = { thin: '1px', medium: '3px', thick: '5px' };

function longhands(name, value) {
  const parts = value.match(/(?:[^\s(]|\([^)]*\))+/g) || [];
  const box = /^(margin|padding)$|^border-(width|style|color)$/.exec(name);
  const border = /^border(?:-(top|right|bottom|left))?$/.exec(name);
  if (box && parts.length >= 1 && parts.length <= 4) {
    return [parts[0], parts[1] || parts[0], parts[2] || parts[0], parts[3] || parts[1] || parts[0]].map((v, i) =>
      [box[1] ? box[1] + '-' + SIDES[i] : 'border-' + SIDES[i] + '-' + box[2], box[2] === 'width' ? BORDER_WIDTHS[v.toLowerCase()] || v : v]);
  }
  if (border && parts.length >= 1 && parts.length <= 3) {
    const style = parts.find((p) => BORDER_STYLES.includes(p.toLowerCase())) || 'none';
    const width = parts.find((p) => BORDER_WIDTHS[p.toLowerCase()] || /^[-+.\d]/.test(p)) || 'medium';
    const color = parts.find((p) => p !== style && p !== width) || 'currentcolor';
    const weight = /^(none|hidden)$/i.test(style) ? '0px' : BORDER_WIDTHS[width.toLowerCase()] || width;
    return (border[1] ? [border[1]] : SIDES).flatMap((side) =>
      [['border-' + side + '-width', weight], ['border-' + side + '-style', style], ['border-' + side + '-color', color]]);
  }
  if (name === 'list-style') {
    const image = parts.find((p) => /^url\(/i.test(p));
    const position = parts.find((p) => /^(inside|outside)$/i.test(p));
    const type = parts.find((p) => p !== image && p !== position && !/^none$/i.test(p))
      || (parts.some((p) => /^none$/i.test(p)) ? 'none' : 'disc');
    return [['list-style-type', type], ['list-style-position', position], ['list-style-image', image]].filter(([, v]) => v);
  }
  return [[name, value]];
}

function parseDeclarations(text, into) {
  const decls = into || new Map();
  for (const decl of text.split(';')) {
    const colon = decl.indexOf(':');
    if (colon > 0) {
      longhands(decl.slice(0, colon).trim().toLowerCase(), decl.slice(colon + 1).trim()).forEach(([k, v]) => decls.set(k, v));
    }
  }
  return decls;
}

function matches(sel, tag, id, classes) {
  const m = /^([a-z0-9]*)(?:#([\w-]+))?((?:\.[\w-]+)*)$/i.exec(sel);
  if (!m || (!m[1] && !m[2] && !m[3])) {
    return false;
  }
  return (!m[1] || m[1].toLowerCase() === tag) && (!m[2] || m[2] === id)
    && m[3].split('.').slice(1).every((c) => classes.includes(c));
}

function attr(attrs, name) {
  const m = new RegExp('\\s' + name + '\\s*=\\s*"([^"]*)"', 'i').exec(attrs);
  return m ? m[1] : null;
}

// A length in px: px and plain numbers, pt, em and % of the parent's font size, rem of the root's.
function toPx(value, parentPx) {
  const m = /^(-?\d*\.?\d+)(px|pt|em|rem|%)?$/i.exec((value || '').trim());
  if (!m) {
    return null;
  }
  const n = parseFloat(m[1]);
  const unit = (m[2] || 'px').toLowerCase();
  return { px: n, pt: n * 4 / 3, em: n * parentPx, rem: n * BASE_FONT_SIZE, '%': n * parentPx / 100 }[unit];
}

function round(n) {
  return Math.round(n * 10000) / 10000;
}

// The number of columns of the table whose start tag ends at index from: its widest row.
function countColumns(html, from) {
  const re = new RegExp(TAG.source, 'g');
  re.lastIndex = from;
  let depth = 0;
  let row = 0;
  let widest = 1;
  let m;
  while ((m = re.exec(html)) !== null) {
    const tag = m[2].toLowerCase().replace(/^.*:/, '');
    if (tag === 'table') {
      if (m[1] && depth === 0) {
        break;
      }
      depth += m[1] ? -1 : 1;
    } else if (depth === 0 && !m[1] && tag === 'tr') {
      row = 0;
    } else if (depth === 0 && !m[1] && (tag === 'td' || tag === 'th')) {
      row += parseInt(attr(m[3], 'colspan'), 10) || 1;
      widest = Math.max(widest, row);
    }
  }
  return widest;
}

// An inline svg's size: its width and height attributes, else its viewBox, else 300 by 150.
function svgSize(attrs) {
  const box = (attr(attrs, 'viewBox') || '').trim().split(/[\s,]+/).map(Number);
  const hasBox = box.length === 4 && box[2] > 0 && box[3] > 0;
  const ratio = hasBox ? box[3] / box[2] : 0.5;
  let width = toPx(attr(attrs, 'width'), BASE_FONT_SIZE);
  let height = toPx(attr(attrs, 'height'), BASE_FONT_SIZE);
  if (width === null && height === null && hasBox) {
    [width, height] = [box[2], box[3]];
  }
  width = width !== null ? width : (height !== null ? height / ratio : 300);
  height = height !== null ? height : width * ratio;
  return [width, height];
}

function addStyles(file) {
  const html = fs.readFileSync(file, 'utf8');
  const sheets = readSheets(html, file);
  const rules = readRules(sheets);
  const stack = [{ tag: '', fontSize: BASE_FONT_SIZE, width: PAGE_WIDTH }];
  const styled = html.replace(TAG, (all, end, name, attrs, close, offset) => {
    const tag = name.toLowerCase().replace(/^.*:/, '');
    if (end) {
      const open = stack.map((e) => e.tag).lastIndexOf(tag);
      const implied = open > 0 ? stack.splice(open).slice(1).filter((e) => e.implied) : [];
      return implied.map((e) => '</' + e.tag + '>').reverse().join('') + all;
    }
    let parent = stack[stack.length - 1];
    let before = '';
    if (tag === 'tr' && parent.tag === 'table') {
      parent = { tag: 'tbody', fontSize: parent.fontSize, width: parent.width, implied: true };
      stack.push(parent);
      before = '<tbody style="display: table-row-group" computedstyle="font-size: ' + round(parent.fontSize) + 'px">';
    }
    const decls = new Map([['display', DISPLAY[tag] || (BLOCK.includes(tag) ? 'block' : 'inline')]]);
    if (RAISED[tag]) {
      decls.set('vertical-align', RAISED[tag]).set('font-size', round(1 / 1.2) + 'em');
    }
    if (LIST_TYPE[tag]) {
      decls.set('list-style-type', LIST_TYPE[tag]);
    }
    const dir = (attr(attrs, 'dir') || '').toLowerCase();
    if (dir === 'ltr' || dir === 'rtl') {
      decls.set('direction', dir);
    }
    const classes = (attr(attrs, 'class') || '').split(/\s+/);
    rules.filter((r) => matches(r[0], tag, attr(attrs, 'id'), classes)).forEach((r) => parseDeclarations(r[1], decls));
    parseDeclarations(attr(attrs, 'style') || '', decls);

    let fontSize = toPx(decls.get('font-size'), parent.fontSize);
    if (fontSize !== null && /(px|pt)$/i.test(decls.get('font-size'))) {
      decls.set('font-size', round(fontSize / parent.fontSize) + 'em');
    }
    fontSize = fontSize !== null ? fontSize : parent.fontSize * (HEADING_EM[tag] || 1);
    const element = { tag: tag, fontSize: fontSize, width: parent.width };
    const computed = ['font-size: ' + round(fontSize) + 'px'];
    if (tag === 'table') {
      element.width = /^\d*\.?\d+px$/.test(decls.get('width') || '') ? parseFloat(decls.get('width')) : parent.width;
      element.columns = countColumns(html, offset + all.length);
    } else if (tag === 'td' || tag === 'th') {
      const table = stack.slice().reverse().find((e) => e.tag === 'table') || { width: parent.width, columns: 1 };
      element.width = table.width / table.columns * (parseInt(attr(attrs, 'colspan'), 10) || 1);
      computed.push('width: ' + round(element.width) + 'px');
    } else if (tag === 'svg') {
      const [width, height] = svgSize(attrs);
      computed.push('width: ' + round(width) + 'px', 'height: ' + round(height) + 'px');
    }
    if (!close && !VOID.includes(tag)) {
      stack.push(element);
    }
    const style = Array.from(decls, ([key, value]) => key + ': ' + value).join('; ');
    const rest = attrs.replace(/\s+style\s*=\s*("[^"]*"|'[^']*')/i, '');
    return before + '<' + name + rest + ' style="' + style.replace(/"/g, "'") + '" computedstyle="' + computed.join('; ')
      + '"' + (close ? ' /' : '') + '>';
  });
  return [styled, readFontFaces(sheets, file)];
}

function run(inputJson, outputJson) {
  const startTime = Date.now();
  const input = JSON.parse(fs.readFileSync(inputJson, 'utf8'));
  const pages = (input.htmlFiles || []).map((file) => {
    const [html, fontFaces] = addStyles(file.inputHtml);
    fs.mkdirSync(path.dirname(path.resolve(file.outputHtml)), { recursive: true });
    fs.writeFileSync(file.outputHtml, html);
    return { htmlFile: file.inputHtml, fontFaceRules: fontFaces, errorInfo: [] };
  });
  const metrics = { htmlOutput: pages, unsupListOfMQs: [[]],
    preprocessorStartTime: startTime, preprocessorEndTime: Date.now() };
  if (input.metricsFilePath) {
    fs.writeFileSync(input.metricsFilePath, JSON.stringify(metrics));
  }
  if (outputJson) {
    fs.writeFileSync(outputJson, JSON.stringify(metrics));
  }
  return 0;
}

module.exports = { run: run };

if (require.main === module) {
  if (process.argv.length < 3) {
    console.log('Usage: preprocess.js <input.json> [output.json]');
    process.exit(2);
  }
  process.exit(run(process.argv[2], process.argv[3]));
}
