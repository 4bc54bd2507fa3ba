#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with aapt.
set -eu
t=target
rm -rf $t/aars $t/generated-sources/r && mkdir -p $t/aars $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aars/$name
  unzip -qo "$aar" -d "$dir"
  # Robolectric's own test AARs stay off the main classes; surefire adds them.
  case $name in androidx.*) continue;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
