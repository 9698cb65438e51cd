package agency.uxcode.bark.ui
