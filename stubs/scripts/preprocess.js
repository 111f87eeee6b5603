// Stand-in for the HTML preprocessor that PhantomJS (scripts/main.js) or Node with the Chromium
// wrapper (scripts/chromium-wrapper.js) runs: an outside program, a browser-based renderer, that
// is not here. It renders nothing: each "inputHtml" of the input's "htmlFiles" is copied unchanged
// to its "outputHtml", and the metrics file ("metricsFilePath") lists every page with no font-face
// rules, no errors and no feature data, so the conversion goes on with the styles written in the
// pages themselves. Usage: preprocess.js INPUT_JSON [OUTPUT_JSON].
'use strict';
const fs = require('fs');
const path = require('path');

function run(inputJson, outputJson) {
  const startTime = Date.now();
  const input = JSON.parse(fs.readFileSync(inputJson, 'utf8'));
  const pages = (input.htmlFiles || []).map((file) => {
    fs.mkdirSync(path.dirname(path.resolve(file.outputHtml)), { recursive: true });
    fs.copyFileSync(file.inputHtml, file.outputHtml);
    return { htmlFile: file.inputHtml, fontFaceRules: [], errorInfo: [] };
  });
  const metrics = { htmlOutput: pages, preprocessorStartTime: startTime, preprocessorEndTime: Date.now() };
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
