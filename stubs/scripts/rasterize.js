// Stand-in for the rasterizers' PhantomJS script (scripts/rasterize.js, run by bin/phantomjs) and,
// through scripts/chromium-wrapper.js, for their Chromium wrapper: outside programs that are not
// here. Usage: rasterize.js INPUT_JSON OUTPUT_JSON. For each request of the input's "workList" it
// asks a headless Chromium (CHROMIUM_PATH, else "chromium" on the PATH; Debian's package
// "chromium") to render "inputFileToRaster" at "viewportWidth" x "viewportHeight" into
// "outputPath" (PNG or JPEG screenshot, or PDF); an SVG ("jsRasterizerType" svg) is drawn to fill
// the viewport, keeping its proportions, on the request's "backgroundColor". Formats it cannot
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
  }
  const result = spawnSync(chromium, ['--headless', '--no-sandbox', '--disable-gpu', '--disable-quic', '--no-first-run',
    '--disable-background-networking', '--disable-component-update', '--disable-sync', '--user-data-dir=' + profile,
    '--hide-scrollbars', '--window-size=' + width + ',' + height, target, source], { encoding: 'utf8' });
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
