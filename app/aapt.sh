#!/usr/bin/env bash
# Builds what Maven cannot: the R classes and the linked resource package (Debian's aapt) that Robolectric
# loads with the assets, and the native stand-ins under stubs/native (gcc, JNI and OpenSSL).
# Arguments: the project's root, the unpacked AARs, the module's target folder, the JDK.
set -e
root=$1 aars=$2 target=$3 jdk=$4
framework=/usr/share/android-framework-res/framework-res.apk
packages=org.syvarel.hybridx:com.talsaza.femas.common:com.beldavia.picture
res_args=(-S "$root/src/main/res")
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -J "$target/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$root/src/main/assets" \
    -I "$framework" -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$root/src/main/AndroidManifest.xml" | head -1)
PROPERTIES

mkdir -p "$target/native"
for source in "$root"/stubs/native/*.c; do
    [ -f "$source" ] || continue
    name=$(basename "$source" .c)
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$name.so" "$source" -lcrypto
done
