// Stand-in for the Chromium wrapper script that Node runs for the rasterizers, the preprocessor and
// the drop-style step, an outside program that is not here.
// Usage: chromium-wrapper.js [-m drop-style-mode] -i INPUT_JSON -o OUTPUT_JSON -t OUTPUT_DIR. The work
// is done by the stand-ins beside it: dropstyle.js in drop-style mode, preprocess.js when the input
// holds "htmlFiles" (the preprocessor's settings), rasterize.js otherwise. The exit marker file
// (PHANTOMJS_EXIT_MARKER_FILE) is removed when done.
'use strict';
const fs = require('fs');
const path = require('path');
const args = process.argv.slice(2);
const option = (name) => { const i = args.indexOf(name); return i >= 0 ? args[i + 1] : undefined; };
if (!option('-i') || !option('-o')) {
  console.log('Usage: chromium-wrapper.js [-m drop-style-mode] -i <input.json> -o <output.json> -t <output dir>');
  process.exit(2);
}
let script = 'rasterize.js';
if (option('-m') === 'drop-style-mode') {
  script = 'dropstyle.js';
} else if (JSON.parse(fs.readFileSync(option('-i'), 'utf8')).htmlFiles) {
  script = 'preprocess.js';
}
const code = require(path.join(__dirname, script)).run(option('-i'), option('-o'));
const marker = process.env.PHANTOMJS_EXIT_MARKER_FILE;
if (marker && fs.existsSync(marker)) {
  fs.unlinkSync(marker);
}
process.exit(code);
