<#-- Boards e-mail, see mail.ftl -->
<#assign kind = "assign">
<#include "mail.ftl">
