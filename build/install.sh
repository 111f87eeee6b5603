#!/bin/sh
# Assembles the converter's installation folder (KFXGenApp's -libdir) from a build:
#   lib/YJConverter.jar  the build's classes and resources in one JAR, which also holds the
#                        configuration that KFXGenApp reads (Constants.YJ_CONVERTER_JAR_PATH); as
#                        the $ROOT of a JAR configuration is the JAR itself, its copy of the tree
#                        has the installation folder written in place of $ROOT
#   lib/                 the dependencies' JARs and the native stand-ins: the tools' classpath
#                        and library path
#   brazil-config/       the configuration tree, which the tools read through --root
#   bin/                 the stand-ins of the outside programs (stubs/bin)
#   scripts/             the stand-ins of the browser scripts (stubs/scripts), js_scripts_home_dir
#   EpubUtilities/       the font analyzer's stand-in (stubs/EpubUtilities), epub_utilities_home_dir
#   jdk/bin/java         the machine's own Java
# Usage: sh build/install.sh BUILD_DIR INSTALL_DIR   (BUILD_DIR after mvn process-classes, e.g. target)
set -e
build=$(cd "$1" && pwd)
mkdir -p "$2"
install=$(cd "$2" && pwd)
cd "$(dirname "$0")/.."
mkdir -p "$install/lib" "$install/bin" "$install/jdk/bin"
jar cf "$install/lib/YJConverter.jar" -C "$build/classes" .
if [ -d "$build/classes/brazil-config" ]; then
  staged=$(mktemp -d)
  cp -r "$build/classes/brazil-config" "$staged/"
  find "$staged/brazil-config" -type f -exec sed -i "s|\\\$ROOT|$install|g" {} +
  jar uf "$install/lib/YJConverter.jar" -C "$staged" brazil-config
  rm -rf "$staged"
fi
tr ':' '\n' < "$build/classpath.txt" | while read -r dep; do
  if [ -n "$dep" ]; then ln -sf "$dep" "$install/lib/"; fi
done
for lib in "$build"/native/*.so; do
  if [ -e "$lib" ]; then ln -sf "$lib" "$install/lib/"; fi
done
if [ -d "$build/classes/brazil-config" ]; then
  rm -rf "$install/brazil-config"
  cp -r "$build/classes/brazil-config" "$install/"
fi
cp stubs/bin/* "$install/bin/"
cp -r stubs/scripts "$install/"
cp -r stubs/EpubUtilities "$install/"
ln -sf "$(readlink -f "$(command -v java)")" "$install/jdk/bin/java"
