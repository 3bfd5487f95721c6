#!/usr/bin/env bash
# Android's part of `mvn test` (called by exec-maven-plugin after copy-dependencies put the AARs
# in target/aar): unpacks each AAR, puts its classes.jar into target/classes, and runs Debian's
# aapt once over the app's and the AARs' resources, giving R for every package and
# target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
res=() packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx's resources redefine the support library's attributes; the app uses the latter.
    [ -d "$dir/res" ] && [[ $package != androidx.* ]] && res+=(-S "$dir/res")
    [[ " ${packages[*]} " == *" $package "* ]] || packages+=("$package")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
