// Stand-in for the drop-style check that PhantomJS (scripts/main.js drop-style-mode) or Node with
// the Chromium wrapper (-m drop-style-mode) runs: an outside program that renders each page with a
// style's actual and replaced values and reports how the render tree moved. Nothing is rendered
// here. An element whose styles and attributes are all replaced by the same value cannot move, so
// it is reported with every offset and box difference "0"; every other element, and every one
// without a source id (srcId -1), is left out, which the converter reads as "not known to be
// unchanged". Usage: dropstyle.js INPUT_JSON OUTPUT_JSON.
'use strict';
const fs = require('fs');

const PROPERTY_CODES = ['1', '2', '3', '4', '5', '6', '7', '8'];

function unchanged(element) {
  const entries = (element.styleList || []).concat(element.attrList || []);
  return entries.every((entry) => String(entry.actualValue) === String(entry.replacedValue));
}

function run(inputJson, outputJson) {
  const files = JSON.parse(fs.readFileSync(inputJson, 'utf8'));
  const output = files.map((file) => {
    const featureData = {};
    for (const element of file.affectedElementList || []) {
      if (element.srcId >= 0 && unchanged(element)) {
        const key = element.selector ? element.srcId + '-' + element.selector : String(element.srcId);
        featureData[key] = {};
        PROPERTY_CODES.forEach((code) => { featureData[key][code] = '0'; });
      }
    }
    return { htmlFile: file.htmlFile, featureData: featureData };
  });
  fs.writeFileSync(outputJson, JSON.stringify(output));
  return 0;
}

module.exports = { run: run };

if (require.main === module) {
  if (process.argv.length < 4) {
    console.log('Usage: dropstyle.js <input.json> <output.json>');
    process.exit(2);
  }
  process.exit(run(process.argv[2], process.argv[3]));
}
