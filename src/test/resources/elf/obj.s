# Object fixture: relocations, local, global, weak, undefined and common symbols.
    .text
    .globl entry
    .type entry, @function
entry:
    call external_function
    movl $local_data, %eax
    movl weak_value, %ebx
    ret
    .size entry, .-entry

    .data
local_data:
    .long 1
    .weak weak_value
weak_value:
    .long 2
    .globl calib
calib:
    .long 0x01020304, 0x05060708

    .comm shared_block, 16, 4
