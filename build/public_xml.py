#!/usr/bin/env python3
"""Writes values/public.xml (and values/ids.xml) into OUT_RES so that aapt gives every resource
the project defines the id that the committed R classes hold.

usage: public_xml.py OUT_RES APP_RES R.java [LIB_RES R.java ...]
Attributes keep the ids that aapt gives them: aapt 1 needs attr to be the first type (0x7f01),
while the committed R numbers attrs 0x7f04 and arrays 0x7f03, so the two can't both hold.
Each R.java is paired with the res folder whose definitions it covers; only names that the folder
defines are pinned (aapt rejects a pin with no resource behind it).
"""
import os, re, sys

FIELD = re.compile(r"public static (?:final )?int (\w+) = (0x[0-9a-fA-F]+|\d+);")
CLASS = re.compile(r"public static final class (\w+) \{")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "array": "array", "string-array": "array", "integer-array": "array",
              "bool": "bool", "integer": "integer", "plurals": "plurals"}


def read_r(path):
    """{type: {name: id}} of an R.java, styleables left out."""
    out, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = CLASS.search(line)
        if m:
            kind = m.group(1)
            continue
        m = FIELD.search(line)
        if m and kind and kind not in ("styleable", "attr"):
            out.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)
    return out


def defined(res):
    """{type: set(names)} that a res folder defines; ids declared in values kept apart."""
    out, declared_ids = {}, set()
    add = lambda t, n: out.setdefault(t, set()).add(n.replace(".", "_"))
    for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
        kind = folder.split("-")[0]
        path = os.path.join(res, folder)
        for f in sorted(os.listdir(path)):
            text = open(os.path.join(path, f), encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
            if kind != "values":
                add(kind, f.split(".")[0])
            for n in re.findall(r'@\+id/([\w.]+)', text):
                add("id", n)
            if kind == "values":
                for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*)>', text):
                    name = re.search(r'\bname="([\w.]+)"', attrs)
                    if tag in VALUE_TAGS and name:
                        add(VALUE_TAGS[tag], name.group(1))
                for attrs in re.findall(r'<item\s+([^>]*)>', text):
                    t = re.search(r'type="(\w+)"', attrs)
                    n = re.search(r'name="([\w.]+)"', attrs)
                    if t and n:
                        add(t.group(1), n.group(1))
                        if t.group(1) == "id":
                            declared_ids.add(n.group(1))
                for n in re.findall(r'<id\s+name="([\w.]+)"', text):
                    add("id", n)
                    declared_ids.add(n)
    return out, declared_ids


def main():
    out_res, pairs = sys.argv[1], sys.argv[2:]
    pins = []
    all_ids = set()
    for i in range(0, len(pairs), 2):
        res, r_java = pairs[i], pairs[i + 1]
        have, declared = defined(res)
        for kind, names in read_r(r_java).items():
            for name, value in sorted(names.items(), key=lambda kv: kv[1]):
                if name in have.get(kind, ()):
                    pins.append((kind, name, value))
                    if kind == "id" and i == 0 and name not in declared:
                        all_ids.add(name)
    values = os.path.join(out_res, "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "public.xml"), "w") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for kind, name, value in pins:
            f.write(f'    <public type="{kind}" name="{name}" id="0x{value:08x}"/>\n')
        f.write("</resources>\n")
    with open(os.path.join(values, "ids.xml"), "w") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for name in sorted(all_ids):
            f.write(f'    <item type="id" name="{name}"/>\n')
        f.write("</resources>\n")


if __name__ == "__main__":
    main()
