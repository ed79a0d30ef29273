package app.printer.report
