#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their
# resources join the app's. aapt then writes R for the app and each library and the resource apk
# that Robolectric loads.
set -e
cd target
mkdir -p classes generated-sources/r
res=""
pkgs=""
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    [ -s "$dir/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.apk --extra-packages "${pkgs#:}"
