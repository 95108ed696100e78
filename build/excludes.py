#!/usr/bin/env python3
"""Finds the source files that do not compile yet (a developer's tool for pom.xml's exclusion list).

Compiles src/main/java and stubs/java with javac against CLASSPATH_FILE (the libraries, with the AARs'
classes unpacked into a folder of their own, not target/classes), drops each
file that has an error, and repeats until the rest compiles; then prints the dropped files as
<exclude> lines. Usage: python3 build/excludes.py CLASSPATH_FILE [--write]
--write puts them between the EXCLUDES markers of pom.xml.
"""
import os, re, subprocess, sys, tempfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
cp = open(sys.argv[1]).read().strip()
files = []
for top in ('src/main/java', 'stubs/java', 'target/generated-sources/r'):
    for d, _, names in os.walk(top):
        files += [os.path.join(d, n) for n in names if n.endswith('.java')]
dropped = set()
while True:
    rest = [f for f in files if f not in dropped]
    with tempfile.TemporaryDirectory() as out:
        args = os.path.join(out, 'args')
        with open(args, 'w') as a:
            a.write('\n'.join(rest))
        r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-d', out, '-cp', cp,
                            '-sourcepath', os.path.join(out, 'none'), '@' + args],
                           capture_output=True, text=True)
    bad = set(m for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if 'An exception has occurred in the compiler' in r.stderr:
        m = re.findall(r'(\S+\.java)', r.stderr)
        print('javac crashed; ', r.stderr[-2000:], file=sys.stderr)
    if r.returncode == 0:
        break
    if not bad:
        print(r.stderr[-3000:], file=sys.stderr)
        sys.exit(1)
    print('round: %d files with errors' % len(bad), file=sys.stderr)
    dropped |= bad
lines = ['            <exclude>%s</exclude>' % re.sub(r'^(src/main/java|stubs/java)/', '', f)
         for f in sorted(dropped)]
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    pom = re.sub(r'(<!-- EXCLUDES-BEGIN[^\n]*\n).*?(\s*<!-- EXCLUDES-END)',
                 lambda m: m.group(1) + '\n'.join(lines) + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
print('\n'.join(lines))
