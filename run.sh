#!/bin/bash
# Builds every part, then starts the program under Equinox with the console.
#   ./run.sh            build (tests skipped) and start
#   SKIP_BUILD=1 ./run.sh   start what was built last
# Settings: HTTP_PORT (8080), SKC_HOME (runtime/target/home): the home folder, filled from home/ at start
# (files already there are kept).
set -e
cd "$(dirname "$0")"
ROOT=$(pwd)
HTTP_PORT=${HTTP_PORT:-8080}
SKC_HOME=${SKC_HOME:-$ROOT/runtime/target/home}
if [ -z "$SKIP_BUILD" ]; then mvn -B -q install -DskipTests; fi

PLUGINS=$ROOT/runtime/target/plugins
CONF=$ROOT/runtime/target/configuration
mkdir -p "$SKC_HOME" "$CONF"
cp -rn home/. "$SKC_HOME"/
# p2's profile DefaultProfile (the update console commands work on it), written once from runtime/DefaultProfile.profile
PROFILE=$ROOT/runtime/target/p2/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile
if [ ! -d "$PROFILE" ]; then
  mkdir -p "$PROFILE"
  NOW=$(date +%s%3N)
  VERSION=$(sed -n 's/^version=//p' 009_core/src/main/resources/product.properties)
  sed "s|@VERSION@|$VERSION|g; s|@INSTALL@|$PLUGINS|; s|@TIMESTAMP@|$NOW|" runtime/DefaultProfile.profile > "$PROFILE/$NOW.profile"
fi

# config.ini: every third-party bundle of the host, then every built part and stand-in, all started.
{
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.ignoreApp=true"
  echo "osgi.noShutdown=true"
  echo "osgi.console.enable.builtin=false"
  echo "org.osgi.service.http.port=$HTTP_PORT"
  echo "org.osgi.framework.system.packages.extra=javax.rmi"
  echo "org.osgi.framework.bootdelegation=javax.xml.*,org.xml.sax,org.xml.sax.*,org.w3c.dom,org.w3c.dom.*"
  echo "org.apache.felix.http.host=localhost"
  echo "skc.home=$SKC_HOME"
  echo "gosh.home=$ROOT/runtime"
  printf "osgi.bundles="
  first=1
  for jar in $(ls "$PLUGINS"/*.jar | grep -v '/org.eclipse.osgi-') \
             $(ls [0-9][0-9][0-9]_*/target/*.jar stubs/*/target/*.jar 2>/dev/null | grep -vE '(sources|tests)\.jar$'); do
    case "$jar" in /*) ;; *) jar=$ROOT/$jar;; esac
    [ $first = 1 ] || printf ",\\\\\n  "
    first=0
    if unzip -p "$jar" META-INF/MANIFEST.MF | grep -q "^Fragment-Host"; then printf "reference:file:%s" "$jar"; else printf "reference:file:%s@start" "$jar"; fi
  done
  echo
} > "$CONF/config.ini"

exec java -Declipse.p2.profile=DefaultProfile -Duser.language=en -Duser.country=US -Dskc.home="$SKC_HOME" -Djava.util.logging.config.file="$SKC_HOME/logging.properties" \
  -jar "$PLUGINS"/org.eclipse.osgi-*.jar -configuration "$CONF" -console -consoleLog "$@"
