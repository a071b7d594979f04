#!/bin/sh
# Starts Agencja3000 Professional through the Java part of the Eclipse launcher (no native launcher).
# JVM options go in JAVA_OPTS, program arguments are passed on. The program's data (workspace)
# lives in $AGENCJA3000_WORKSPACE, by default ~/.agencja3000/workspace.
HERE=$(cd "$(dirname "$0")" && pwd)
exec "${JAVA:-java}" $JAVA_OPTS -jar "$HERE/plugins/@LAUNCHER_JAR@" \
  -install "$HERE" \
  -configuration "$HERE/configuration" \
  -data "${AGENCJA3000_WORKSPACE:-$HOME/.agencja3000/workspace}" \
  -consoleLog -clean "$@"
