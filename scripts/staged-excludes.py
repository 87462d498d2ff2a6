#!/usr/bin/env python3
"""Staged build helper: finds the first-commit files under src/main/java that don't compile yet
and writes them into pom.xml's compiler <excludes> (between the EXCLUDES markers).

Run after `mvn -B generate-sources` (it needs target/classes with the AAR classes and the R sources):
    python3 scripts/staged-excludes.py            # recompute from nothing excluded
    python3 scripts/staged-excludes.py --check    # print the errors of the current list, write nothing
Repeats javac, excluding each src/main/java file with an error, until the rest compiles.
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
ROOTS = [SRC, os.path.join(ROOT, "stubs"), os.path.join(ROOT, "target/generated-sources/r")]
POM = os.path.join(ROOT, "pom.xml")
ERR = re.compile(r"^(/\S+?\.java):\d+: error:", re.M)


def classpath():
    out = os.path.join(ROOT, "target/staged-cp.txt")
    subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + out],
                   cwd=ROOT, check=True, stdout=subprocess.DEVNULL)
    return os.path.join(ROOT, "target/classes") + ":" + open(out).read().strip()


def sources():
    for r in ROOTS:
        for d, _, fs in os.walk(r):
            for f in fs:
                if f.endswith(".java"):
                    yield os.path.join(d, f)


def javac(cp, files):
    lombok = [p for p in cp.split(":") if "/lombok/" in p]
    with tempfile.TemporaryDirectory() as out, tempfile.NamedTemporaryFile("w", suffix=".txt") as lst:
        lst.write("\n".join(files))
        lst.flush()
        r = subprocess.run(["javac", "--release", "11", "-encoding", "UTF-8", "-nowarn", "-Xmaxerrs", "100000",
                            "-proc:full", "-processorpath", ":".join(lombok), "-cp", cp, "-d", out, "@" + lst.name],
                           capture_output=True, text=True)
        return r.stdout + r.stderr


def current():
    return re.findall(r"<exclude>([^<]+)</exclude>", open(POM, encoding="utf-8").read())


def main():
    cp = classpath()
    every = sorted(sources())
    excluded = set(os.path.join(SRC, e) for e in current()) if "--check" in sys.argv else set()
    while True:
        log = javac(cp, [f for f in every if f not in excluded])
        bad = set(ERR.findall(log))
        if "--check" in sys.argv:
            print(log)
            return
        if not bad:
            break
        outside = [b for b in bad if not b.startswith(SRC + "/")]
        if outside:
            print(log)
            sys.exit("errors outside src/main/java: " + ", ".join(sorted(outside)))
        excluded |= bad
        print("excluded", len(excluded), "of", len(every), file=sys.stderr)
    rel = sorted(os.path.relpath(f, SRC) for f in excluded)
    pom = open(POM, encoding="utf-8").read()
    body = "".join("            <exclude>%s</exclude>\n" % r for r in rel)
    pom = re.sub(r"(<excludes>\n)(?:.*\n)*?(\s*</excludes>)", lambda m: m.group(1) + body + m.group(2), pom, count=1)
    open(POM, "w", encoding="utf-8").write(pom)
    print("%d files excluded, %d compile" % (len(rel), len([f for f in every if f.startswith(SRC)]) - len(rel)))


main()
