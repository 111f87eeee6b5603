// Stand-in for the HTML preprocessor that PhantomJS (scripts/main.js) or Node with the Chromium
// wrapper (scripts/chromium-wrapper.js) runs: an outside program, a browser-based renderer, that
// is not here. It lays nothing out. Each "inputHtml" of the input's "htmlFiles" is written to its
// "outputHtml" with every element's style attribute holding what the converter reads from the
// renderer: the element's CSS display (the HTML default for its tag), then the declarations of the
// page's linked and embedded stylesheets whose selector is a plain tag, .class, tag.class or #id
// and matches it, then its own style attribute. The metrics file ("metricsFilePath") lists every
// page with no font-face rules, no errors, no feature data and no unsupported media queries
// ("unsupListOfMQs", one empty list). Usage: preprocess.js INPUT_JSON [OUTPUT_JSON].
'use strict';
const fs = require('fs');
const path = require('path');

const BLOCK = ['html', 'body', 'div', 'p', 'h1', 'h2', 'h3', 'h4', 'h5', 'h6', 'ul', 'ol', 'dl', 'dt', 'dd',
  'blockquote', 'pre', 'section', 'article', 'aside', 'nav', 'header', 'footer', 'figure', 'figcaption',
  'hr', 'address', 'main', 'center'];
const DISPLAY = { li: 'list-item', table: 'table', caption: 'table-caption', tr: 'table-row',
  thead: 'table-header-group', tbody: 'table-row-group', tfoot: 'table-footer-group', td: 'table-cell',
  th: 'table-cell', col: 'table-column', colgroup: 'table-column-group', head: 'none', title: 'none',
  style: 'none', script: 'none', link: 'none', meta: 'none' };

// The rules of the stylesheets a page links or embeds, in document order: [selector, declarations].
function readRules(html, dir) {
  const rules = [];
  const re = /<link\b[^>]*href="([^"]+\.css)"[^>]*>|<style\b[^>]*>([\s\S]*?)<\/style>/gi;
  let m;
  while ((m = re.exec(html)) !== null) {
    let css = m[2];
    if (m[1] !== undefined) {
      const file = path.resolve(dir, decodeURIComponent(m[1].split('#')[0]));
      css = fs.existsSync(file) ? fs.readFileSync(file, 'utf8') : '';
    }
    css = css.replace(/\/\*[\s\S]*?\*\//g, '').replace(/@[^{;]*(\{[^{}]*(\{[^}]*\}[^{}]*)*\}|;)/g, '');
    const ruleRe = /([^{}]+)\{([^}]*)\}/g;
    let r;
    while ((r = ruleRe.exec(css)) !== null) {
      r[1].split(',').forEach((sel) => rules.push([sel.trim(), r[2].trim().replace(/;\s*$/, '')]));
    }
  }
  return rules;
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

function addStyles(file) {
  const html = fs.readFileSync(file, 'utf8');
  const rules = readRules(html, path.dirname(file));
  return html.replace(/<([A-Za-z][\w:.-]*)((?:\s+[^\s=>]+\s*=\s*(?:"[^"]*"|'[^']*'))*)\s*(\/?)>/g,
    (all, name, attrs, close) => {
      const tag = name.toLowerCase().replace(/^.*:/, '');
      const own = attr(attrs, 'style');
      const classes = (attr(attrs, 'class') || '').split(/\s+/);
      const decls = ['display: ' + (DISPLAY[tag] || (BLOCK.includes(tag) ? 'block' : 'inline'))];
      rules.filter((r) => matches(r[0], tag, attr(attrs, 'id'), classes)).forEach((r) => decls.push(r[1]));
      if (own) {
        decls.push(own);
      }
      const rest = attrs.replace(/\s+style\s*=\s*("[^"]*"|'[^']*')/i, '');
      return '<' + name + rest + ' style="' + decls.join('; ').replace(/"/g, "'") + '"' + (close ? ' /' : '') + '>';
    });
}

function run(inputJson, outputJson) {
  const startTime = Date.now();
  const input = JSON.parse(fs.readFileSync(inputJson, 'utf8'));
  const pages = (input.htmlFiles || []).map((file) => {
    fs.mkdirSync(path.dirname(path.resolve(file.outputHtml)), { recursive: true });
    fs.writeFileSync(file.outputHtml, addStyles(file.inputHtml));
    return { htmlFile: file.inputHtml, fontFaceRules: [], errorInfo: [] };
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
