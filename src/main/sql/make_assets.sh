#!/bin/sh
# 生成 src/main/assets 下的预置数据库和AID/CA公钥参数
cd "$(dirname "$0")"
for name in currencycodes card_bin; do
    rm -f ../assets/$name.db
    python3 -c "import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2]).read()); c.commit()" \
        ../assets/$name.db $name.sql
done
python3 make_aids_icpks.py
