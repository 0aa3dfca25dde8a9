#!/bin/bash
# Called by Maven (exec-maven-plugin, generate-sources) from the project dir, after
# dependency:copy-dependencies has copied every AAR (all scopes) to target/aar/.
# Makes: AAR classes -> target/classes; R.java (own + AAR packages) and AIDL Java ->
# target/generated-sources/android; target/resources.ap_; Robolectric's test_config.properties.
set -euo pipefail
PKG=com.syvitia.wegamers.sns.sdk
FW=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
T=$PWD/target GEN=$PWD/target/generated-sources/android
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res) EXTRA=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand (lifecycle 2.3+, savedstate 1.1+)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I $FW \
  -J "$GEN" --extra-packages "$(IFS=:; echo "${EXTRA[*]}")" -F "$T/resources.ap_"
printf 'parcelable android.os.Bundle;\nparcelable android.content.Intent;\nparcelable android.net.Uri;\n' > "$T/framework.aidl"
find src/main/aidl -name '*.aidl' -print0 | xargs -0r -n1 aidl -p "$T/framework.aidl" -I src/main/aidl -o "$GEN"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
