#!/usr/bin/env python3
"""Recomputes the pom's exclude list: every source file that does not compile, and every file
that then fails because it needs an excluded one, until what is left compiles.
Usage: python3 build/excludes.py [--dry]   (run from the project root; needs build/aapt.sh)."""
import os, re, subprocess, sys, tempfile

ROOTS = [d + "/src/main/java" for d in sorted(os.listdir(".")) if re.match(r"\d\d\d_", d)
         and d != "003_outhost"] + ["stubs/src/main/java"]
out = tempfile.mkdtemp(prefix="excl")
subprocess.run(["bash", "build/aapt.sh", out], check=True)
cp = subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + out + "/cp.txt"],
                    check=True, capture_output=True)
cp = open(out + "/cp.txt").read().strip()
files = {}
for r in ROOTS + [out + "/generated-sources/r"]:
    for dp, _, fs in os.walk(r):
        for f in fs:
            if f.endswith(".java"):
                p = os.path.join(dp, f)
                files[p] = os.path.relpath(p, r)
excluded = set()
while True:
    srcs = [p for p in files if p not in excluded]
    with open(out + "/srcs.txt", "w") as f:
        f.write("\n".join(srcs))
    r = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "-proc:none",
                        "-d", out + "/cls", "-cp", cp, "@" + out + "/srcs.txt"], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r"^(\S+\.java):\d+: error", r.stdout + r.stderr, re.M))
    bad = set(os.path.normpath(b) for b in bad) & set(os.path.normpath(p) for p in srcs)
    if not bad:
        break
    print("excluding %d more" % len(bad), file=sys.stderr)
    excluded |= bad
tests = {}
for d in sorted(os.listdir(".")):
    for dp, _, fs in os.walk(os.path.join(d, "src/test/java")) if os.path.isdir(d) else []:
        for f in fs:
            if f.endswith(".java"):
                tests[os.path.join(dp, f)] = os.path.relpath(os.path.join(dp, f), os.path.join(d, "src/test/java"))
texcl = set()
while tests:
    srcs = [p for p in tests if p not in texcl]
    if not srcs:
        break
    with open(out + "/tsrcs.txt", "w") as f:
        f.write("\n".join(srcs))
    r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-d", out + "/tcls",
                        "-cp", cp + ":" + out + "/cls", "@" + out + "/tsrcs.txt"], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r"^(\S+\.java):\d+: error", r.stdout + r.stderr, re.M))
    bad = set(os.path.normpath(b) for b in bad) & set(os.path.normpath(p) for p in srcs)
    if not bad:
        break
    print("test files that do not compile: " + " ".join(sorted(bad)), file=sys.stderr)
    texcl |= bad
trel = sorted(tests[p] for p in texcl)
rel = sorted(files[p] for p in excluded)
print("%d of %d files excluded" % (len(rel), len(files)), file=sys.stderr)
if "--dry" in sys.argv:
    print("\n".join(rel))
    sys.exit(0)
pom = open("pom.xml").read()
body = "".join("            <exclude>%s</exclude>\n" % x for x in rel)
pom = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + body + m.group(2).lstrip("\n"),
             pom, flags=re.S)
tbody = "".join("            <testExclude>%s</testExclude>\n" % x for x in trel)
pom = re.sub(r"(<testExcludes>\n).*?(\s*</testExcludes>)", lambda m: m.group(1) + tbody + m.group(2).lstrip("\n"),
             pom, flags=re.S)
open("pom.xml", "w").write(pom)
