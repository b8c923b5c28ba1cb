#!/bin/sh
# Rebuilds the fixtures from their sources with binutils.
set -e
cd "$(dirname "$0")"
as --32 -o firmware_object_file.o fw.s
ld -m elf_i386 -T fw.ld -o fw.elf firmware_object_file.o
as --32 -o obj.o obj.s
as --32 -o lib.o lib.s && rm -f libextra.a && ar rcs libextra.a lib.o && rm lib.o
as --32 -o strtab.o strtab.s && ld -m elf_i386 -N -o strtab.elf strtab.o && rm strtab.o
