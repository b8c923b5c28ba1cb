# An executable whose loadable segment holds a string table section.
.text
.globl _start
_start: ret
.section .names,"a",%3
.asciz "abc"
