#!/usr/bin/env python3
"""Recomputes the compile set: compiles with `mvn compile`, moves every file that fails into the
pom's <excludes>, and repeats until the build is clean. With --retry, it first empties the list, so
that files which compile now come back in. Files added since the first commit that wait on the big
cycle are listed too; they are printed at the end."""
import re, subprocess, sys, os

POM = 'pom.xml'
MARK_START = '          <excludes>\n'
MARK_END = '          </excludes>\n'
first = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only',
                            subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True,
                                           text=True).stdout.split()[-1]],
                           capture_output=True, text=True).stdout.split())


def read():
    p = open(POM, encoding='utf-8').read()
    a = p.index(MARK_START) + len(MARK_START)
    b = p.index(MARK_END, a)
    return p, a, b, re.findall(r'<exclude>(.*?)</exclude>', p[a:b])


def write(ex):
    p, a, b, _ = read()
    body = ''.join('            <exclude>%s</exclude>\n' % e for e in sorted(set(ex)))
    open(POM, 'w', encoding='utf-8').write(p[:a] + body + p[b:])


if '--retry' in sys.argv:
    write([])
while True:
    out = subprocess.run(['mvn', '-B', '-q', 'compile'], capture_output=True, text=True).stdout
    bad = set()
    for m in re.finditer(r'\[ERROR\] (/\S+?\.java):\[', out):
        bad.add(os.path.relpath(m.group(1)))
    if not bad:
        if 'BUILD FAILURE' in out or '[ERROR]' in out:
            print(out[-3000:]); sys.exit(1)
        ex = read()[3]
        new = [e for e in ex if 'src/main/java/' + e.replace('?', '$') not in first]
        print('clean; excluded:', len(ex), '; of them added since the first commit:', ' '.join(new)); break
    # Maven reads '$$' as an escaped '$': write each '$' of a file name as the one-character wildcard '?'
    ex = read()[3] + [re.sub(r'^(src/main/java|stubs)/', '', f).replace('$', '?') for f in bad]
    write(ex)
    print('excluding', len(bad), 'more; now', len(set(ex)))
