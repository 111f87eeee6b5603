#!/bin/bash
# Stand-in for the EPUB font analyzer (analyzeEPub.sh of the EpubUtilities package), which is not
# here. It does not subset or fix fonts: it counts the fonts the EPUB embeds, reports them as
# metrics in the form app.fonts.FontSubsetter reads, leaves the book as it is and exits with 100
# (completed, fonts not changed). A missing or unreadable EPUB exits with 1 (internal error).
#
# Usage: analyzeEPub.sh SOURCE.epub DESTINATION.epub -d WORKDIR [-s] [-f] [-p]
src="$1"
if [ ! -r "$src" ] || ! entries=$(unzip -Z1 "$src" 2>/dev/null); then
    echo "cannot read EPUB: $src"
    exit 1
fi
ttf=$(grep -ci '\.ttf$' <<< "$entries")
otf=$(grep -ci '\.otf$' <<< "$entries")
echo "ENCOGER_METRIC: ttfFontCount:$ttf"
echo "ENCOGER_METRIC: otfFontCount:$otf"
echo "ENCOGER_METRIC: totalFontCount:$((ttf + otf))"
echo "ENCOGER_METRIC: originalFileSize:$(stat -c %s "$src")"
echo "fonts left unchanged in $src"
exit 100
