// Stand-in for the PhantomJS main script of the preprocessor and drop-style steps (run as
// bin/phantomjs scripts/main.js ...), an outside program that is not here. "main.js INPUT_JSON"
// runs the preprocessor stand-in (preprocess.js); "main.js drop-style-mode INPUT_JSON OUTPUT_JSON"
// runs the drop-style stand-in (dropstyle.js). It removes the exit marker file
// (PHANTOMJS_EXIT_MARKER_FILE) when done, as the converter expects.
'use strict';
const fs = require('fs');
const path = require('path');

const args = process.argv.slice(2);
let code;
if (args[0] === 'drop-style-mode' && args.length >= 3) {
  code = require(path.join(__dirname, 'dropstyle.js')).run(args[1], args[2]);
} else if (args.length >= 1) {
  code = require(path.join(__dirname, 'preprocess.js')).run(args[0]);
} else {
  console.log('Usage: main.js <input.json> | main.js drop-style-mode <input.json> <output.json>');
  code = 2;
}
const marker = process.env.PHANTOMJS_EXIT_MARKER_FILE;
if (marker && fs.existsSync(marker)) {
  fs.unlinkSync(marker);
}
process.exit(code);
