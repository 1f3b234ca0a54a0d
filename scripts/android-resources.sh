#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and
# runs Debian's aapt over the manifest and res/ trees: R.java, BuildConfig.java and the resource
# APK that Robolectric loads (found through com/android/tools/test_config.properties).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen/com/lorsator/container"

res_args=(-S "$base/src/main/res")
for aar in "$target"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aars/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Robolectric's own AAR goes on the test class path only
    classes="$target/classes"
    [[ "$name" == monitor-* || "$name" == espresso-* ]] && classes="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages com.dalvaro.engine:android.support.v7.appcompat:android.support.v7.recyclerview:com.facebook.android \
    -J "$gen" -F "$target/resources.apk"

cat > "$gen/com/lorsator/container/BuildConfig.java" <<JAVA
package com.lorsator.container;

/** Written by scripts/android-resources.sh: the build type is fixed to release. */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
JAVA

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.lorsator.container
PROPS
