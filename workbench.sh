#!/bin/bash
# Builds the bundles (mvn package), then
#   workbench.sh start [WORKSPACE_DIR]   starts the Eclipse IDE workbench with the editor, stubs and example bundles
#   workbench.sh test                    runs the JUnit 5 tests inside a running IDE workbench (fresh workspace);
#                                        prints "N passed, N failed", exits non-zero on a failure or when no test ran
# Extra -D options for the workbench's JVM go in VMARGS. Under xvfb-run -a when there is no display.
set -e
cd "$(dirname "$0")"
export JAVA_HOME=${MD_JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-2* | tail -n 1)}
mode=$1; shift || true
case "$mode" in start|test) ;; *) echo "usage: $0 start [WORKSPACE_DIR] | test" >&2; exit 2;; esac
mvn -q -B package
T=$PWD/target; P=$T/plugins
# Batik on Maven Central has no OSGi manifest: merge it (plus org.w3c.css.sac) into one bundle "org.apache.batik.css"
if [ ! -e $T/batik.jar ]; then
  rm -rf $T/batik && mkdir $T/batik && (cd $T/batik
  for j in $P/batik-*.jar $P/xmlgraphics-commons-*.jar $P/xml-apis-ext-*.jar; do unzip -qo $j -x 'META-INF/*' || true; done
  pk=$(find . -name '*.class' -printf '%h\n' | sort -u | sed 's|^\./||; s|/|.|g; s|$|;version=1.19.0|' | paste -sd,)
  { printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.19.0\nDynamicImport-Package: *\n'
    echo "Export-Package: $pk" | fold -w 70 | sed '2,$s/^/ /'; } > ../batik.mf
  $JAVA_HOME/bin/jar cfm $T/batik.jar ../batik.mf .)
fi
jars="$P/*.jar $T/batik.jar"
if [ $mode = test ]; then
  jars="$jars $T/test-plugins/*.jar $T/*-tests.jar"; WS=$(mktemp -d); app=com.zenriza.md.ui.editor.tests
else
  WS=${1:-$PWD/workspace}; app=org.eclipse.ui.ide.workbench
fi
# config.ini: every jar that has a Bundle-SymbolicName, with the usual start levels
C=$T/configuration-$mode; rm -rf $C; mkdir -p $C
for j in $jars; do
  bsn=$(unzip -p $j META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^; ]*\).*/\1/p')
  case "$bsn" in ""|org.eclipse.osgi|org.eclipse.equinox.launcher) continue;;
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event|org.apache.aries.spifly.dynamic.bundle|org.apache.logging.log4j.*) echo "reference:file:$j@2:start";;
    org.eclipse.core.runtime|stubs|com.zenriza.md.ui.editor) echo "reference:file:$j@start";; *) echo "reference:file:$j";; esac
done | paste -sd, | sed 's/^/osgi.bundles=/' > $C/config.ini
echo 'osgi.bundles.defaultStartLevel=4' >> $C/config.ini
exec $JAVA_HOME/bin/java $VMARGS -Dosgi.framework=file:$(ls $P/org.eclipse.osgi-*.jar) -jar $P/org.eclipse.equinox.launcher-*.jar \
  -configuration file:$C/ -data "$WS" -consoleLog -nosplash -clean -application $app
