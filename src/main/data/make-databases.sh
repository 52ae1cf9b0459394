#!/usr/bin/env bash
# Rebuilds the bundled SQLite databases res/raw/azkar and res/raw/cities_seperated from the
# readable SQL sources in this directory, using python3's built-in sqlite3 module.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
raw="$here/../res/raw"
mkdir -p "$raw"
for name in azkar cities_seperated; do
  rm -f "$raw/$name"
  python3 -c 'import sqlite3, sys
db = sqlite3.connect(sys.argv[2])
with open(sys.argv[1], encoding="utf-8") as f:
    db.executescript(f.read())
db.commit()
db.execute("VACUUM")
db.close()' "$here/$name.sql" "$raw/$name"
  echo "wrote $raw/$name"
done
