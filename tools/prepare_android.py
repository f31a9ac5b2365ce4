#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml and shared BUILD-NOTES).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aar/<scope>/: its classes.jar
   and libs/*.jar go into target/classes (test scope: target/test-classes).
2. Runs Debian's aapt on src/main/res, the AARs' res and src/main/assets: R.java for the app's
   packages and each AAR package that has resources goes to target/generated-sources/r, the
   binary resources to target/resources.ap_ (read by Robolectric).
A stamp of the inputs lets an unchanged rerun skip all of it.

Usage: prepare_android.py <R package> <extra R packages, colon separated>
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AAR_DIR = os.path.join(TARGET, "aar")
WORK = os.path.join(TARGET, "aar-unpacked")
FIXUPS = os.path.join(TARGET, "aar-res-fixups")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")
STAMP = os.path.join(TARGET, "prepare-android.stamp")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
RES = os.path.join(BASE, "src", "main", "res")
ASSETS = os.path.join(BASE, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def files_under(path):
    for root, _, names in os.walk(path):
        for n in sorted(names):
            yield os.path.join(root, n)


def stamp_of(aars):
    h = hashlib.sha256(" ".join(sys.argv[1:]).encode())
    for f in aars + [MANIFEST, __file__] + sorted(files_under(RES)) + sorted(files_under(ASSETS)):
        if os.path.isfile(f):
            st = os.stat(f)
            h.update(f"{f}:{st.st_size}:{st.st_mtime_ns}\n".encode())
    return h.hexdigest()


# support-library classes that older AARs name, and their androidx names (what Jetifier does)
ANDROIDX = {b"android/support/v4/view/ViewPager": b"androidx/viewpager/widget/ViewPager",
            b"android/support/v4/view/PagerAdapter": b"androidx/viewpager/widget/PagerAdapter"}


def jetify(data):
    """Rewrites the support-library names in a class file's constant pool to their androidx names."""
    out, pos = bytearray(data[:10]), 10
    count = int.from_bytes(data[8:10], "big")
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = int.from_bytes(data[pos + 1:pos + 3], "big")
            text = data[pos + 3:pos + 3 + n]
            for old, new in ANDROIDX.items():
                text = text.replace(old, new)
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
            pos += 3 + n
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 16: 2, 19: 2, 20: 2, 15: 3}.get(tag, 4)
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            i += tag in (5, 6)
        i += 1
    return bytes(out + data[pos:])


def unpack_jar(jar_bytes_or_path, out):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for info in z.infolist():
            if info.is_dir() or info.filename.startswith("META-INF/") and info.filename.endswith((".SF", ".RSA", ".DSA")):
                continue
            data = z.read(info)
            if info.filename.endswith(".class") and b"android/support/v4/view/" in data:
                path = os.path.join(out, info.filename)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                open(path, "wb").write(jetify(data))
                continue
            z.extract(info, out)


def fix_res(src, dst, plus_ids):
    """Copies an AAR's res folder, rewriting what aapt v1 can't read."""
    for f in files_under(src):
        rel = os.path.relpath(f, src)
        out = os.path.join(dst, rel)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if not f.endswith(".xml"):
            shutil.copyfile(f, out)
            continue
        text = open(f, encoding="utf-8").read()
        plus_ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', text))
        # <id name="x"/> shorthand
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        # format= on an android: attr inside declare-styleable
        text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
        text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
        open(out, "w", encoding="utf-8").write(text)


def uses_own_r(unpacked, package):
    """True when the AAR's classes refer to <package>.R (aapt must then write that R)."""
    jar = os.path.join(unpacked, "classes.jar")
    if not os.path.isfile(jar):
        return False
    needle = (package.replace(".", "/") + "/R$").encode()
    with zipfile.ZipFile(jar) as z:
        return any(needle in z.read(n) for n in z.namelist() if n.endswith(".class"))


def main():
    r_package = sys.argv[1]
    extra = [p for p in (sys.argv[2] if len(sys.argv) > 2 else "").split(":") if p]
    aars = sorted(f for f in files_under(AAR_DIR) if f.endswith(".aar")) if os.path.isdir(AAR_DIR) else []
    stamp = stamp_of(aars)
    if os.path.exists(STAMP) and open(STAMP).read() == stamp and os.path.exists(APK) \
            and os.path.isdir(os.path.join(TARGET, "classes", "androidx")):
        print("prepare_android: inputs unchanged, skipped")
        return
    for d in (WORK, FIXUPS, GEN):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    res_dirs, plus_ids = [], set()
    for aar in aars:
        scope = os.path.basename(os.path.dirname(aar))
        classes_out = os.path.join(TARGET, "test-classes" if scope == "test" else "classes")
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(WORK, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(unpacked)
        for jar in [os.path.join(unpacked, "classes.jar")] + sorted(
                files_under(os.path.join(unpacked, "libs"))):
            if jar.endswith(".jar") and os.path.isfile(jar):
                unpack_jar(jar, classes_out)
        if scope == "test":
            continue
        res = os.path.join(unpacked, "res")
        if os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(FIXUPS, name)
            fix_res(res, fixed, plus_ids)
            res_dirs.append(fixed)
        package = re.search(r'package="([^"]+)"', open(os.path.join(unpacked, "AndroidManifest.xml")).read()).group(1)
        if package not in extra and package != r_package and uses_own_r(unpacked, package):
            extra.append(package)
    # @id/x used before its @+id/x: declare every AAR id once
    ids = os.path.join(FIXUPS, "_ids", "values")
    os.makedirs(ids)
    with open(os.path.join(ids, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join(f'  <item type="id" name="{i}"/>\n' for i in sorted(plus_ids)) + "</resources>\n")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", RES]
    for d in res_dirs + [os.path.join(FIXUPS, "_ids")]:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", FRAMEWORK, "--custom-package", r_package, "--extra-packages", ":".join(extra),
            "-J", GEN, "-F", APK]
    subprocess.run(cmd, check=True)
    open(STAMP, "w").write(stamp)
    print(f"prepare_android: {len(aars)} AARs, R for {r_package}:{':'.join(extra)}")


if __name__ == "__main__":
    main()
