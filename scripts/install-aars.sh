#!/usr/bin/env bash
# Makes the AndroidX AARs usable by Maven; run before any Maven goal (idempotent).
# 1. installs a code-free build extension that maps the type "aar" to a class-path jar;
# 2. for every g:a:jar:v that Maven can't find, downloads the .aar and writes its classes
#    (plus any libs/*.jar inside) into the local repository as that artifact's jar.
set -eu -o pipefail
cd "$(dirname "$0")/.."
WORK=$(mktemp -d)
REPO=$(cd "$WORK" && mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g' | tail -1)
trap 'rm -rf "$WORK"' EXIT

if [ ! -f "$REPO/local/build/aar-handler/1.0/aar-handler-1.0.jar" ]; then
  mkdir -p "$WORK/ext/META-INF/plexus"
  cat > "$WORK/ext/META-INF/plexus/components.xml" <<'EOF'
<component-set><components><component>
  <role>org.apache.maven.artifact.handler.ArtifactHandler</role>
  <role-hint>aar</role-hint>
  <implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
  <configuration><type>aar</type><extension>jar</extension><language>java</language><addedToClasspath>true</addedToClasspath></configuration>
</component></components></component-set>
EOF
  (cd "$WORK/ext" && jar cf ../aar-handler.jar META-INF)
  (cd "$WORK" && mvn -B -q install:install-file -Dfile="$WORK/aar-handler.jar" -DgroupId=local.build \
    -DartifactId=aar-handler -Dversion=1.0 -Dpackaging=jar)
fi

for round in 1 2 3 4 5 6; do
  out=$(mvn -B dependency:resolve -DincludeScope=test 2>&1 | sed 's/\x1b\[[0-9;]*m//g' || true)
  missing=$(echo "$out" | grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+' | grep -v '^br.com.dalroza:terminal:' | sort -u |
    while read -r gav; do
      IFS=: read -r g a _ v <<< "$gav"
      [ -f "$REPO/${g//.//}/$a/$v/$a-$v.jar" ] || echo "$gav"
    done || true)
  if [ -z "$missing" ]; then
    if echo "$out" | grep -q "BUILD SUCCESS"; then echo "AARs ready"; exit 0; fi
    echo "$out" | tail -30; exit 1
  fi
  echo "round $round: $(echo "$missing" | wc -l) AAR(s) to install"
  deps=""
  for gav in $missing; do
    IFS=: read -r g a _ v <<< "$gav"
    deps="$deps<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  cat > "$WORK/pom.xml" <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version>
<dependencies>$deps</dependencies></project>
EOF
  mvn -B -q -f "$WORK/pom.xml" dependency:resolve > "$WORK/dl.log" 2>&1 || { tail -20 "$WORK/dl.log"; exit 1; }
  for gav in $missing; do
    IFS=: read -r g a _ v <<< "$gav"
    dir="$REPO/${g//.//}/$a/$v"
    x="$WORK/x/$a"; rm -rf "$x"; mkdir -p "$x/classes"
    (cd "$x" && unzip -q -o "$dir/$a-$v.aar" 'classes.jar' 'libs/*.jar' 2>/dev/null || true)
    for j in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$x/classes" && unzip -q -o "$j"); fi
    done
    rm -rf "$x/classes/META-INF/MANIFEST.MF"
    if [ -n "$(ls -A "$x/classes")" ]; then jar cf "$dir/$a-$v.jar" -C "$x/classes" .; else
      mkdir -p "$x/empty/META-INF"; jar cf "$dir/$a-$v.jar" -C "$x/empty" .; fi
    echo "$a-$v.jar>=" >> "$dir/_remote.repositories"
  done
done
echo "AARs still missing after 6 rounds"; exit 1
