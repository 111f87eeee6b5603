// Stand-in for the rasterizers' PhantomJS script (scripts/rasterize.js, run by bin/phantomjs) and,
// through scripts/chromium-wrapper.js, for their Chromium wrapper: outside programs that are not
// here. Usage: rasterize.js INPUT_JSON OUTPUT_JSON. For each request of the input's "workList" it
// asks a headless Chromium (CHROMIUM_PATH, else "chromium" on the PATH; Debian's package
// "chromium") to render "inputFileToRaster" at "viewportWidth" x "viewportHeight" into
// "outputPath" (PNG or JPEG screenshot, or PDF); an SVG ("jsRasterizerType" svg) is drawn to fill
// the viewport, keeping its proportions, on the request's "backgroundColor", and a page's node
// ("nodeID", the element's amzn-src-id) is drawn alone, stretched to the viewport. Formats it cannot
// make, and every request when no Chromium is found, are reported failed. The output is
// {"statusList": [{"index", "success", "errorCode", "errors"}], "fatal": false}.
'use strict';
const fs = require('fs');
const os = require('os');
const path = require('path');
const { pathToFileURL } = require('url');
const { spawnSync } = require('child_process');

function findChromium() {
  const candidates = [process.env.CHROMIUM_PATH, 'chromium', 'chromium-browser'].filter(Boolean);
  for (const candidate of candidates) {
    const probe = spawnSync(candidate, ['--version'], { encoding: 'utf8' });
    if (!probe.error && probe.status === 0) {
      return candidate;
    }
  }
  return null;
}

function render(chromium, request) {
  const format = String(request.format || 'png').toLowerCase();
  const width = Math.max(1, Math.round(Number(request.viewportWidth) || 800));
  const height = Math.max(1, Math.round(Number(request.viewportHeight) || 600));
  // Headless Chromium lays a page out no narrower than 500 px, so a narrower viewport is drawn
  // that many times larger.
  const scale = Math.ceil(500 / width);
  const input = path.resolve(String(request.inputFileToRaster));
  let source = request.inputFileToRasterURI || pathToFileURL(input).href;
  let target;
  if (format === 'png' || format === 'jpg' || format === 'jpeg') {
    target = '--screenshot=' + request.outputPath;
  } else if (format === 'pdf') {
    target = '--print-to-pdf=' + request.outputPath;
  } else {
    return 'unsupported output format ' + format;
  }
  const profile = fs.mkdtempSync(path.join(os.tmpdir(), 'chromium-profile-'));
  let page = null;
  if (String(request.jsRasterizerType).toLowerCase() === 'svg') {
    const background = '#' + (Number(request.backgroundColor) & 0xffffff).toString(16).padStart(6, '0');
    page = input + '.page.html';
    fs.writeFileSync(page, '<!DOCTYPE html><html><body style="margin:0;background:' + background + '"><img src="'
      + pathToFileURL(input).href + '" style="display:block;width:100vw;height:100vh;object-fit:contain"></body></html>');
    source = pathToFileURL(page).href;
  } else if (request.nodeID) {
    const node = '[amzn-src-id=' + JSON.stringify(String(request.nodeID)) + ']';
    page = input + '.page.html';
    fs.writeFileSync(page, fs.readFileSync(input, 'utf8') + '<style>html, body { margin: 0 !important; padding: 0 !important }'
      + ' body * { visibility: hidden !important } ' + node + ', ' + node + ' * { visibility: visible !important } ' + node
      + ' { position: fixed !important; left: 0 !important; top: 0 !important; margin: 0 !important;'
      + ' width: 100vw !important; height: 100vh !important }</style>');
    source = pathToFileURL(page).href;
  }
  const result = spawnSync(chromium, ['--headless', '--no-sandbox', '--disable-gpu', '--disable-quic', '--no-first-run',
    '--disable-background-networking', '--disable-component-update', '--disable-sync', '--user-data-dir=' + profile,
    '--hide-scrollbars', '--window-size=' + width * scale + ',' + height * scale, target, source], { encoding: 'utf8' });
  fs.rmSync(profile, { recursive: true, force: true });
  if (page) {
    fs.rmSync(page, { force: true });
  }
  if (result.error || result.status !== 0 || !fs.existsSync(request.outputPath)) {
    return 'chromium failed: ' + (result.error ? result.error.message : (result.stderr || '').trim());
  }
  return null;
}

function run(inputJson, outputJson) {
  const input = JSON.parse(fs.readFileSync(inputJson, 'utf8'));
  const work = input.workList || [];
  const chromium = work.length > 0 ? findChromium() : null;
  const statusList = work.map((request, index) => {
    const error = chromium ? render(chromium, request) : 'no Chromium to render with';
    return error ? { index: index, success: false, errorCode: 1, errors: error } : { index: index, success: true };
  });
  fs.writeFileSync(outputJson, JSON.stringify({ statusList: statusList, fatal: false }));
  return statusList.every((status) => status.success) ? 0 : 1;
}

module.exports = { run: run };

if (require.main === module) {
  if (process.argv.length < 4) {
    console.log('Usage: rasterize.js <input.json> <output.json>');
    process.exit(2);
  }
  process.exit(run(process.argv[2], process.argv[3]));
}
