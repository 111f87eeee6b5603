// Stand-in for the rasterizers' Chromium wrapper script, an outside program that is not here.
// Usage: chromium-wrapper.js -i INPUT_JSON -o OUTPUT_JSON -t OUTPUT_DIR; the work is done by the
// stand-in scripts/rasterize.js beside it.
'use strict';
const path = require('path');
const args = process.argv.slice(2);
const option = (name) => { const i = args.indexOf(name); return i >= 0 ? args[i + 1] : undefined; };
if (!option('-i') || !option('-o')) {
  console.log('Usage: chromium-wrapper.js -i <input.json> -o <output.json> -t <output dir>');
  process.exit(2);
}
process.exit(require(path.join(__dirname, 'rasterize.js')).run(option('-i'), option('-o')));
