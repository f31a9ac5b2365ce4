#!/usr/bin/env python3
"""Writes StarDict dictionaries from plain text word lists and zips them.

Usage: stardict.py OUT.zip LIST.txt [LIST.txt ...]

Each word list becomes the dictionary <id>/<id>.ifo, .idx, .dict (and .syn when it gives other
forms) in the zip, where <id> is the list's file name without .txt. A list holds:
  # key=value          a line of the .ifo: bookname, sametypesequence (m plain text, h HTML),
                       and the app's sourcelang and targetlang (language codes)
  word<TAB>entry[<TAB>form, form]   one headword, its entry, and other forms that lead to it
The zip's dates are fixed, so the same lists always give the same bytes.
"""
import os, struct, sys, zipfile


def order(word):
    # StarDict's order: ASCII case folded first, then the bytes
    b = word.encode("utf-8")
    return (b.lower(), b)


def build(path):
    ifo, entries, forms = {"sametypesequence": "m"}, [], []
    with open(path, encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\n")
            if line.startswith("#"):
                key, _, value = line[1:].partition("=")
                ifo[key.strip()] = value.strip()
            elif line.strip():
                cols = line.split("\t")
                entries.append((cols[0], cols[1].replace("\\n", "\n")))
                if len(cols) > 2:
                    forms += [(form.strip(), cols[0]) for form in cols[2].split(",") if form.strip()]
    entries.sort(key=lambda e: order(e[0]))
    idx, data = b"", b""
    for word, text in entries:
        body = text.encode("utf-8")
        idx += word.encode("utf-8") + b"\0" + struct.pack(">II", len(data), len(body))
        data += body
    position = {word: n for n, (word, _) in enumerate(entries)}
    syn = b"".join(f.encode("utf-8") + b"\0" + struct.pack(">I", position[w])
                   for f, w in sorted(forms, key=lambda e: order(e[0])))
    head = {"wordcount": len(entries), "idxfilesize": len(idx)}
    if forms:
        head["synwordcount"] = len(forms)
    lines = ["StarDict's dict ifo file", "version=2.4.2"]
    lines += ["%s=%s" % kv for kv in list(head.items()) + sorted(ifo.items())]
    files = {".ifo": ("\n".join(lines) + "\n").encode("utf-8"), ".idx": idx, ".dict": data}
    if forms:
        files[".syn"] = syn
    return files


def main(out, lists):
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for path in lists:
            name = os.path.splitext(os.path.basename(path))[0]
            for ext, content in build(path).items():
                z.writestr(zipfile.ZipInfo("%s/%s%s" % (name, name, ext), (2020, 1, 1, 0, 0, 0)), content,
                           zipfile.ZIP_DEFLATED)


if __name__ == "__main__":
    if len(sys.argv) < 3:
        sys.exit(__doc__)
    main(sys.argv[1], sys.argv[2:])
