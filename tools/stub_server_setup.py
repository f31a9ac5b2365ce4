#!/usr/bin/env python3
"""Build step run by Maven in process-test-resources (see pom.xml): readies the stand-in server
(stubs/server, README "Stand-ins") and what the JVM needs to reach it under the code's own URLs.

- target/stubs/hosts: the JVM's -Djdk.net.hosts.file. Maps localhost to 127.0.0.1 and every name in
  stubs/server/data/hosts.txt to one loopback address of this checkout, 127.x.y.z made from its
  path, so that runs of several checkouts on one machine don't share ports 80 and 443.
- target/stubs/server.p12: the server's self-made key and certificate (keytool), naming each host.
- target/stubs/truststore.jks: that certificate alone, the JVM's -Djavax.net.ssl.trustStore.
- target/stubs/dicts/<id>.zip: the dictionaries that the catalogues offline_dicts.json and
  dict_packs.json list, made with tools/stardict.py: "en_words" from words/en.tsv, "<a>_<b>" from
  the columns a and b of glossary.tsv, "<lang>_pack" holding all of that language's dictionaries.
- target/test-classes/com/dropbox/core/trusted-certs.raw: the same certificate in the form that
  dropbox-core-sdk reads its own trusted roots in (it trusts no other store), ahead of the SDK's
  copy on the test class path.
The key is made anew only when the host list changes or the stores are missing.

Usage: stub_server_setup.py
"""
import hashlib, json, os, subprocess, sys

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(BASE, "target", "stubs")
DATA = os.path.join(BASE, "stubs", "server", "data")
HOSTS_LIST = os.path.join(DATA, "hosts.txt")
RAW = os.path.join(BASE, "target", "test-classes", "com", "dropbox", "core", "trusted-certs.raw")
PASSWORD = "stub-server"  # must match StubServer.STORE_PASSWORD and the argLine in pom.xml


def keytool(*args):
    run = subprocess.run(["keytool", *args], capture_output=True, text=True)
    if run.returncode:
        sys.exit("keytool failed: " + run.stdout + run.stderr)


def rows(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return [line.rstrip("\n").split("\t") for line in f if line.strip()]


def dictionaries():
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    import stardict
    lists, dicts = os.path.join(OUT, "lists"), os.path.join(OUT, "dicts")
    os.makedirs(lists, exist_ok=True)
    os.makedirs(dicts, exist_ok=True)
    catalogue = json.load(open(os.path.join(DATA, "dictboxapp", "offline_dicts.json"), encoding="utf-8"))
    glossary = rows("glossary.tsv")
    made = []
    for entry in (e for entries in catalogue.values() for e in entries):
        source, target = entry["id"].split("_")
        if entry["id"] == "en_words":
            words = [(w, d) for w, d in rows("words/en.tsv")]
        else:
            a, b = glossary[0].index(source), glossary[0].index(target)
            words = [(r[a], r[b]) for r in glossary[1:] if r[a] and r[b]]
        path = os.path.join(lists, entry["id"] + ".txt")
        with open(path, "w", encoding="utf-8") as f:
            f.write("# bookname=%s\n# sametypesequence=m\n# sourcelang=%s\n# targetlang=%s\n"
                    % (entry["title"], source, "en" if target == "words" else target))
            f.write("".join("%s\t%s\n" % w for w in words))
        stardict.main(os.path.join(dicts, entry["id"] + ".zip"), [path])
        made.append(path)
    for lang, value in json.load(open(os.path.join(DATA, "dictboxapp", "dict_packs.json"), encoding="utf-8")).items():
        for pack in value["packs"]:
            stardict.main(os.path.join(dicts, os.path.basename(pack["url"])),
                          [p for p in made if os.path.basename(p).startswith(lang + "_")])


def main():
    os.makedirs(OUT, exist_ok=True)
    names = [l.strip() for l in open(HOSTS_LIST) if l.strip() and not l.startswith("#")]
    h = hashlib.sha256(BASE.encode()).digest()
    address = "127.%d.%d.%d" % (1 + h[0] % 254, h[1], 1 + h[2] % 254)
    with open(os.path.join(OUT, "hosts"), "w") as f:
        f.write("127.0.0.1 localhost\n" + "".join("%s %s\n" % (address, n) for n in names))

    store = os.path.join(OUT, "server.p12")
    trust = os.path.join(OUT, "truststore.jks")
    cert = os.path.join(OUT, "server.der")
    stamp = os.path.join(OUT, "certificate.hosts")
    wanted = "\n".join(names)
    if not (os.path.isfile(store) and os.path.isfile(trust) and os.path.isfile(stamp) and open(stamp).read() == wanted):
        for f in (store, trust, cert):
            if os.path.exists(f):
                os.remove(f)
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=DictBox stand-in server", "-ext", "SAN=" + ",".join("dns:" + n for n in names),
                "-keystore", store, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
        keytool("-exportcert", "-alias", "stub", "-keystore", store, "-storepass", PASSWORD, "-file", cert)
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert, "-keystore", trust,
                "-storetype", "JKS", "-storepass", PASSWORD)
        with open(stamp, "w") as f:
            f.write(wanted)
    der = open(cert, "rb").read()
    os.makedirs(os.path.dirname(RAW), exist_ok=True)
    with open(RAW, "wb") as f:  # each certificate as a 2-byte length and its DER bytes; 0 ends the list
        f.write(len(der).to_bytes(2, "big") + der + b"\0\0")
    dictionaries()


if __name__ == "__main__":
    sys.exit(main())
