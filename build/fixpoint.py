#!/usr/bin/env python3
"""Brings into the build every listed file that compiles: tries them all, lists again the files
with errors, and repeats until the build is green. Run from the project root: python3 build/fixpoint.py"""
import re, subprocess, sys, os
FIRST = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
EX='build/excluded.txt'
def read_ex():
    lines=open(EX).read().split('\n'); return lines
def write_ex(excluded, reason):
    lines=read_ex(); head=[l for l in lines if l.startswith('#')]
    body={l.split('\t')[0]:l for l in lines if l and not l.startswith('#')}
    first={l[len('src/main/java/'):] for l in subprocess.run(['git','ls-tree','-r','--name-only',FIRST,'src/main/java'],capture_output=True,text=True).stdout.split()}
    out=head+sorted(body.get(f, f+'\t'+(reason if f in first else 'new, for a gap: uses files still out')) for f in excluded)
    open(EX,'w').write('\n'.join(out)+'\n')
lines=read_ex()
cur={l.split('\t')[0] for l in lines if l and not l.startswith('#')}
allf={l.strip()[len('src/main/java/'):] for l in subprocess.run(['git','ls-files','src/main/java'],capture_output=True,text=True).stdout.split() if l.endswith(('.java','.kt'))}
cands={f for f in allf if '/R$' not in f}
fixed=allf-cands
trial=set(cands)
for it in range(40):
    write_ex(fixed|(cands-trial),'not yet compiled')
    r=subprocess.run('bash build/prepare.sh >/dev/null 2>&1 && mvn -q -B compile 2>&1',shell=True,capture_output=True,text=True)
    out=r.stdout+r.stderr
    bad=set()
    for m in re.finditer(r'target/android/src/([^\s:\[]+\.(?:kt|java))',out):
        bad.add(m.group(1))
    print(f'iter {it}: trial {len(trial)} bad {len(bad)}', flush=True)
    if r.returncode==0: break
    if not bad:
        print(out[-3000:]); break
    trial-=bad
print('in build now:', len(trial))
