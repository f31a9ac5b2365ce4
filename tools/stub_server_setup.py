#!/usr/bin/env python3
"""Build step run by Maven in process-test-resources (see pom.xml): readies the stand-in server
(stubs/server, README "Stand-ins") and what the JVM needs to reach it under the code's own URLs.

- target/stubs/hosts: the JVM's -Djdk.net.hosts.file. Maps localhost to 127.0.0.1 and every name in
  stubs/server/data/hosts.txt to one loopback address of this checkout, 127.x.y.z made from its
  path, so that runs of several checkouts on one machine don't share ports 80 and 443.
- target/stubs/server.p12: the server's self-made key and certificate (keytool), naming each host.
- target/stubs/truststore.jks: that certificate alone, the JVM's -Djavax.net.ssl.trustStore.
- target/test-classes/com/dropbox/core/trusted-certs.raw: the same certificate in the form that
  dropbox-core-sdk reads its own trusted roots in (it trusts no other store), ahead of the SDK's
  copy on the test class path.
The key is made anew only when the host list changes or the stores are missing.

Usage: stub_server_setup.py
"""
import hashlib, os, subprocess, sys

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(BASE, "target", "stubs")
HOSTS_LIST = os.path.join(BASE, "stubs", "server", "data", "hosts.txt")
RAW = os.path.join(BASE, "target", "test-classes", "com", "dropbox", "core", "trusted-certs.raw")
PASSWORD = "stub-server"  # must match StubServer.STORE_PASSWORD and the argLine in pom.xml


def keytool(*args):
    run = subprocess.run(["keytool", *args], capture_output=True, text=True)
    if run.returncode:
        sys.exit("keytool failed: " + run.stdout + run.stderr)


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


if __name__ == "__main__":
    sys.exit(main())
