# Archive fixture: the member of libextra.a.
    .text
    .globl lib_function
lib_function:
    ret
