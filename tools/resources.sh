#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (the class
# path), and Debian's aapt makes R.java for the app and each library, and target/resources.ap_
# that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
packages=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout
packages+=:androidx.core:androidx.fragment:androidx.recyclerview:androidx.transition:androidx.viewpager2
packages+=:androidx.vectordrawable:androidx.vectordrawable.animated:androidx.activity:androidx.customview
packages+=:androidx.drawerlayout:androidx.swiperefreshlayout:androidx.viewpager:androidx.legacy.coreui
packages+=:com.github.ksoichiro.android.observablescrollview:com.google.android.material
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$packages"
